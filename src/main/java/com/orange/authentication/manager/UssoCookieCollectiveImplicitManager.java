/*
 * Runs implicit collective authentication, which is allowed only when the starting network is
 * Wi-Fi. It builds the user-info request for the collective origin and adds the stored box IP as a
 * header, but only outside the two production platforms. It then executes the request, parses the
 * response into cookie state and continues with the shared base authentication.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieCollectiveImplicitManager extends UssoCookieManager {
    UssoCookieCollectiveImplicitManager(Context context, OLUssoCookieCollectiveImplicitParameters parameters) {
        super(context, parameters);
    }
    @Override
    @SneakyThrows
    void asyncAuthentication() {
        // Any initial network other than Wi-Fi throws OLBadNetworkException, which @SneakyThrows
        // lets escape without a throws clause.
        if (getInitialNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
            throw new OLBadNetworkException();
        }
        // Cookie COLLECTIVE
        final Uri request = getUserInfoUri(UssoPlatform.getUssoUri(),
                OLIdentityOrigin.COLLECTIVE_IMPLICIT, false);
        final HttpGet httpGet = new HttpGet(request.toString());
        Log.e("AuthentificationSDK", "Request " + request.toString());

        String ip = getParameters().get("PARAMETER_BOX_IP", "");

        if (!TextUtils.isEmpty(ip) && !(OLUssoPlatformType.PROD_COM_PLATFORM == UssoPlatform.getCurrentPlatform()
                || OLUssoPlatformType.PROD_OFR_PLATFORM == UssoPlatform.getCurrentPlatform())) {
            httpGet.addHeader("WT_Hack_Client-IP",ip);
        }

        final HttpResponse collectiveHttpResponse = getAbstractHttpClient().execute(httpGet);
        // A null user id is passed here, unlike the login flow; the long-term cookie flag defaults
        // to false when it was never stored.
        parseUserInfoResponse(collectiveHttpResponse, OLIdentityOrigin.COLLECTIVE_IMPLICIT,
                getUriDomain(request), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), null);
        super.asyncAuthentication();
    }

}

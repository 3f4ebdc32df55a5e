/*
 * Fetches the userinfo service over the mobile network to build a mobile-implicit identity. When
 * the device is not already on mobile data, it routes the request through a hipri link and always
 * stops that link afterwards. The response goes to the inherited parser. Only after a successful
 * parse does the superclass register the 401/403 response interceptor.
 */
package com.orange.authentication.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Implicit user info retrieval for mobile users
 */
class UssoCookieMobileImplicitManager extends UssoCookieManager {

    private static final String TAG = "orange.authentication.manager";

    UssoCookieMobileImplicitManager(Context context, OLUssoCookieMobileImplicitParameters parameters) {
        super(context, parameters);
    }

    @SuppressLint("InlinedApi")
    @Override
    void asyncAuthentication() {
        try {
            //fetch userinfo
            Uri uriToUse = getUserInfoUri(UssoPlatform.getUssoImplicitUri(), OLIdentityOrigin.MOBILE_IMPLICIT, false);
            HttpGet method = new HttpGet(uriToUse.toString());
            Log.e(TAG, uriToUse.toString());

            HttpResponse response = null;
            NetworkInfo info = getInitialNetworkInfo();
            // TYPE_MOBILE is 0, so setProxyParams applies the system proxy here only on versions
            // before Ice Cream Sandwich.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                setProxyParams(method, info.getType());

                response = getAbstractHttpClient().execute(method);
            } else {
                HipriManager hipri = new HipriManager(getContext());

                // Hipri is requested for the host of the USSO URI, not for the implicit URI that
                // is actually fetched.
                URL url = new URL(UssoPlatform.getUssoUri());
                String host = url.getHost();
                boolean needHipri = hipri.useHipriIfRequired(host);

                Log.i(TAG, "Use hipri for host " + host + " : " + needHipri);
                if (!needHipri) {
                    // the request can't be sent over the mobile network
                    throw new OLBadNetworkException();
                }

                setProxyParams(method, ConnectivityManager.TYPE_MOBILE_HIPRI);
                // The finally block releases hipri even when execute throws.
                try {
                    response = getAbstractHttpClient().execute(method);
                } finally {
                    // stop the use of the mobile network if enabled
                    hipri.stopHipri();
                }

                // A 403 over hipri is reported as a bad network instead of being parsed.
                if (needHipri && response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
                    throw new OLBadNetworkException();
                }
            }
            // The cookie domain keeps the last two host labels, so a.b.example.com gives
            // ".example.com". No user-given login is passed.
            parseUserInfoResponse(response, OLIdentityOrigin.MOBILE_IMPLICIT, getUriDomain(uriToUse), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), null);
            // This registers the interceptor only if parsing did not throw.
            super.asyncAuthentication();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the given throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}

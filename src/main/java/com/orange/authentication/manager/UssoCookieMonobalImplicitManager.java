/*
 * Runs the implicit authentication for a device on Wi-Fi. It builds the user-info request for the
 * current platform and, outside production, may tag it with a configured box IP. It then sends the
 * request, hands the response to the shared parser and continues with the base class flow.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieMonobalImplicitManager extends UssoCookieManager {
  UssoCookieMonobalImplicitManager(
      final Context pContext, OLUssoCookieMonobalImplicitParameters pParameters) {
    super(pContext, pParameters);
  }

  @Override
  @SneakyThrows
  @SuppressWarnings("deprecation")
  void asyncAuthentication() {
    // Any network type other than Wi-Fi aborts with OLBadNetworkException before a request is
    // built.
    final NetworkInfo networkInfo = getInitialNetworkInfo();
    final boolean isConnectedThroughWifi =
        networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? true : false;
    if (!isConnectedThroughWifi) {
      throw new OLBadNetworkException();
    }
    Uri uri =
        getUserInfoUri(UssoPlatform.getUssoUri(), OLIdentityOrigin.MONOBAL_IMPLICIT, false);
    HttpGet httpGet = new HttpGet(uri.toString());

    // get the custom box IP for Qualification
    String boxIp = getParameters().get("PARAMETER_BOX_IP", "");
    // use this BOX Ip only in non-PROD Environment
    if (!TextUtils.isEmpty(boxIp)) {
      // Both production platform types are excluded, so the header is never added on a production
      // platform.
      if (OLUssoPlatformType.PROD_COM_PLATFORM != UssoPlatform.getCurrentPlatform()
          && OLUssoPlatformType.PROD_OFR_PLATFORM != UssoPlatform.getCurrentPlatform()) {
        httpGet.addHeader("WT_Hack_Client-IP", boxIp);
      }
    }
    HttpResponse httpResponse = getAbstractHttpClient().execute(httpGet);
    parseUserInfoResponse(
        httpResponse,
        OLIdentityOrigin.MONOBAL_IMPLICIT,
        getUriDomain(uri),
        getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false),
        null);
    // Runs only after parsing returns; an exception thrown earlier skips it.
    super.asyncAuthentication();
  }
}

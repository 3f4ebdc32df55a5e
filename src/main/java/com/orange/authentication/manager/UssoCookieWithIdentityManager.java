/*
 * Refreshes the current identity by requesting user info for that identity's origin, parsing the
 * reply with the long-term cookie flag set, then continues with the base flow.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class UssoCookieWithIdentityManager extends UssoCookieManager {
  UssoCookieWithIdentityManager(
      final Context context, final UssoCookieParameters pParameters) {
    super(context, pParameters);
  }

  @Override
  @SneakyThrows
  void asyncAuthentication() {
    final OLUssoCookieIdentity identity = (OLUssoCookieIdentity) getCurrentIdentity();
    // With no identity, REUSE_LAST_IDENTITY only changes the message; both cases throw
    // OLNoIdentityException.
    if ((identity == null) && (getParameters().get("REUSE_LAST_IDENTITY", false))) {
      throw new OLNoIdentityException("No last used identity");
    }
    if (identity == null) {
      throw new OLNoIdentityException("Identity is null");
    }
    final Uri uri = getUserInfoUri(UssoPlatform.getUssoUri(), identity.getOrigin(), true);
    final HttpGet httpGet = new HttpGet(uri.toString());
    Log.d("orange.authentication.manager", uri.toString());
    final HttpResponse httpResponse = getAbstractHttpClient().execute(httpGet);

    // Passes true for the long-term cookie flag whatever the parameters say, unlike the implicit
    // manager, which reads PARAMETER_USE_LONGTERM_COOKIE.
    parseUserInfoResponse(
        httpResponse,
        identity.getOrigin(),
        getUriDomain(uri),
        true,
        null);

    super.asyncAuthentication();
  }
}

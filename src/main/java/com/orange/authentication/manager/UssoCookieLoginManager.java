/*
 * Authenticates with the stored login and password: it requests user info for the login-password
 * origin, parses the reply into cookie state tied to the login value, then hands off to the base
 * authentication.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.Uri;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class UssoCookieLoginManager extends UssoCookieManager {
    UssoCookieLoginManager(Context context, OLUssoCookieWithLoginPasswordParameters parameters) {
        super(context, parameters);
    }

    @Override
    @SneakyThrows
    void asyncAuthentication() {
        final Uri request = getUserInfoUri(UssoPlatform.getUssoUri(), OLIdentityOrigin.LOGIN_PASSWORD, false);
        // If the thread has been interrupted, the request is skipped and null is passed to the
        // parser in place of a response.
        final HttpResponse userInfoHttpResponse = !Thread.currentThread().isInterrupted()
                ? getAbstractHttpClient().execute(new HttpGet(request.toString()))
                : null;
        final String userId = getParameters().<String>get("PARAMETER_LOGIN_VALUE", "");
        parseUserInfoResponse(userInfoHttpResponse, OLIdentityOrigin.LOGIN_PASSWORD,
                getUriDomain(request), getParameters().get("PARAMETER_USE_LONGTERM_COOKIE", false), userId);
        super.asyncAuthentication();
    }
}

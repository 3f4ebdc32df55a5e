/*
 * Holds login/password credentials as named parameters and builds the manager that authenticates
 * with them; the constructor rejects bad input before anything is stored.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.text.TextUtils;

abstract class OLUssoCookieWithLoginPasswordParameters extends UssoCookieParameters {
    OLUssoCookieWithLoginPasswordParameters(String type, String login, String password,
                                            boolean useLongTermCookie, String domain)
    {
        super(domain);
        // A null or empty password or domain throws IllegalArgumentException before any parameter
        // is put; the login value is stored without any check.
        if (TextUtils.isEmpty(password))
            throw new IllegalArgumentException("Password error");
        if (TextUtils.isEmpty(domain))
            throw new IllegalArgumentException("Service name error");
        this.put("PARAMETER_LOGIN_TYPE", type);
        this.put("PARAMETER_LOGIN_VALUE", login);
        this.put("PARAMETER_PASSWORD", password);
        this.put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
    }


    @Override
    Manager createManager(Context context) {
        return new UssoCookieLoginManager( context, this);
    }
}

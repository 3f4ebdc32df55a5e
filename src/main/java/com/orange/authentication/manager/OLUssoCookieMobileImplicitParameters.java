/*
 * Parameters for the mobile implicit login, run by UssoCookieMobileImplicitManager, with the
 * long-term cookie choice stored under PARAMETER_USE_LONGTERM_COOKIE.
 */
package com.orange.authentication.manager;

import android.content.Context;

/**
 * Implicit login of the line of the mobile network in use.
 */
public class OLUssoCookieMobileImplicitParameters extends UssoCookieParameters {

    private static final long serialVersionUID = 1L;

    public OLUssoCookieMobileImplicitParameters(String service) {
        // The one-argument form stores false for the long-term cookie flag.
        this(service, false);
    }

    public OLUssoCookieMobileImplicitParameters(String service, boolean useLongTermCookie) {
        super(service);
        put(Constants.PARAMETER_USE_LONGTERM_COOKIE, useLongTermCookie);
    }

    @Override
    Manager createManager(Context context) {
        return new UssoCookieMobileImplicitManager(context, this);
    }
}

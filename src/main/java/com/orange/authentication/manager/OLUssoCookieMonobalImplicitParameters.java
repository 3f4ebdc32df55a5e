/*
 * Parameters for the monobal implicit login, run by UssoCookieMonobalImplicitManager, with the
 * long-term cookie choice stored under PARAMETER_USE_LONGTERM_COOKIE.
 */
package com.orange.authentication.manager;

import android.content.Context;

/**
 * Implicit monobal login, over Wi-Fi.
 */
public class OLUssoCookieMonobalImplicitParameters extends UssoCookieParameters {

    private static final long serialVersionUID = 1L;

    public OLUssoCookieMonobalImplicitParameters(String service, boolean useLongTermCookie) {
        super(service);
        put(Constants.PARAMETER_USE_LONGTERM_COOKIE, useLongTermCookie);
    }

    @Override
    Manager createManager(Context context) {
        return new UssoCookieMonobalImplicitManager(context, this);
    }
}

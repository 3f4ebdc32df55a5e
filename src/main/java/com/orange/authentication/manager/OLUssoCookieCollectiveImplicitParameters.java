/*
 * Parameters for the collective implicit login, run by UssoCookieCollectiveImplicitManager, with
 * the long-term cookie choice stored under PARAMETER_USE_LONGTERM_COOKIE.
 */
package com.orange.authentication.manager;

import android.content.Context;

/**
 * Implicit login of the home box's line, over Wi-Fi.
 */
public class OLUssoCookieCollectiveImplicitParameters extends UssoCookieParameters {

    private static final long serialVersionUID = 1L;

    public OLUssoCookieCollectiveImplicitParameters(String service, boolean useLongTermCookie) {
        super(service);
        put(Constants.PARAMETER_USE_LONGTERM_COOKIE, useLongTermCookie);
    }

    @Override
    Manager createManager(Context context) {
        return new UssoCookieCollectiveImplicitManager(context, this);
    }
}

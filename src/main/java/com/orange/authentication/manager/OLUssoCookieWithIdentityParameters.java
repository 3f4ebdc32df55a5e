/*
 * Parameters that carry a stored identity under PARAMETER_IDENTITY for
 * UssoCookieWithIdentityManager, which createManager builds anew on each call.
 */
package com.orange.authentication.manager;

import android.content.Context;

/**
 * Authenticates again with a stored identity and its cookie.
 */
public class OLUssoCookieWithIdentityParameters extends UssoCookieParameters {

    private static final long serialVersionUID = 1L;

    public OLUssoCookieWithIdentityParameters(OLUssoCookieIdentity identity, String service) {
        super(service);
        put(Constants.PARAMETER_IDENTITY, identity);
    }

    @Override
    Manager createManager(Context context) {
        return new UssoCookieWithIdentityManager(context, this);
    }
}

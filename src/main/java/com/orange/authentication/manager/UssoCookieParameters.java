package com.orange.authentication.manager;

/**
 * Parameters of the USSO cookie authentications: they all name the service they log in to.
 */
abstract class UssoCookieParameters extends OLAuthenticationParameters {

    private static final long serialVersionUID = 1L;

    UssoCookieParameters(String service) {
        put(Constants.PARAMETER_SERVICE_ID, service);
    }
}

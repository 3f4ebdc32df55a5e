package com.orange.authentication.manager;

/**
 * Parameters of the USSO cookie authentications: they all name the service they log in to. The
 * server they reach is the platform's, or the "URI" parameter when set: the system property
 * com.orange.authentication.URI gives its value to the parameters that the library's screens build.
 */
abstract class UssoCookieParameters extends OLAuthenticationParameters {

    private static final long serialVersionUID = 1L;

    static final String URI_PROPERTY = "com.orange.authentication.URI";

    UssoCookieParameters(String service) {
        put(Constants.PARAMETER_SERVICE_ID, service);
        final String uri = System.getProperty(URI_PROPERTY);
        if (uri != null) {
            put(Constants.PARAMETER_URI, uri);
        }
    }
}

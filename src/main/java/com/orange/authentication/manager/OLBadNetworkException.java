package com.orange.authentication.manager;

/**
 * The active network does not allow this authentication (e.g. implicit login without Wi-Fi).
 */
public class OLBadNetworkException extends OLStateChangedException {

    public OLBadNetworkException() {
        super();
    }
}

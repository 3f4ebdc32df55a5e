package com.orange.authentication.manager;

/**
 * No network is available.
 */
public class OLNoNetworkException extends OLStateChangedException {

    public OLNoNetworkException() {
        super();
    }
}

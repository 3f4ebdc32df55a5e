package com.orange.authentication.manager;

/**
 * An HTTP answer the authentication could not use.
 */
public class OLAuthenticationHttpException extends OLStateChangedException {

    public OLAuthenticationHttpException(String message) {
        super(message);
    }
}

package com.orange.authentication.manager;

/**
 * No identity to authenticate with.
 */
public class OLNoIdentityException extends OLStateChangedException {

    public OLNoIdentityException(String message) {
        super(message);
    }
}

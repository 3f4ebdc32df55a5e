package com.orange.authentication.manager;

/**
 * Reason of a state change, handed to the listeners with FAILURE (or WAIT_FOR_OTP after a
 * rejected code).
 */
public class OLStateChangedException extends Exception {

    public OLStateChangedException() {
        super();
    }

    public OLStateChangedException(String message) {
        super(message);
    }

    public OLStateChangedException(Throwable cause) {
        super(cause);
    }
}

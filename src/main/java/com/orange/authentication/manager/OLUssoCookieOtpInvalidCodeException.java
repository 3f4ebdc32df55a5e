package com.orange.authentication.manager;

/**
 * The OTP code is wrong or missing.
 */
public class OLUssoCookieOtpInvalidCodeException extends OLStateChangedException {

    public OLUssoCookieOtpInvalidCodeException() {
        super();
    }
}

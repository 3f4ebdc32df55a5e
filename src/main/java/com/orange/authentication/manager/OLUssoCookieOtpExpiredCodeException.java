package com.orange.authentication.manager;

/**
 * The OTP code has expired.
 */
public class OLUssoCookieOtpExpiredCodeException extends OLStateChangedException {

    public OLUssoCookieOtpExpiredCodeException() {
        super();
    }
}

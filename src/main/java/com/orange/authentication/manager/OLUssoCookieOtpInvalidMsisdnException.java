package com.orange.authentication.manager;

/**
 * The OTP server does not know the phone number, or none was given.
 */
public class OLUssoCookieOtpInvalidMsisdnException extends OLStateChangedException {

    public OLUssoCookieOtpInvalidMsisdnException() {
        super();
    }
}

package com.orange.authentication.manager;

/**
 * The OTP server refuses the phone number.
 */
public class OLUssoCookieOtpBlackListedMsisdnException extends OLStateChangedException {

    public OLUssoCookieOtpBlackListedMsisdnException() {
        super();
    }
}

package com.orange.authentication.manager;

import android.content.Context;

/**
 * Login by a code sent by SMS: the first run sends the code to the msisdn, then
 * {@link OLAuthenticationManager#setOtp(String)} checks the code the user typed.
 */
public class OLUssoCookieWithOtpParameters extends UssoCookieParameters {

    private static final long serialVersionUID = 1L;

    public OLUssoCookieWithOtpParameters(String msisdn, String sharedKey, String service) {
        super(service);
        put(Constants.PARAMETER_MSISDN, msisdn);
        put(Constants.PARAMETER_SHARED_KEY, sharedKey);
    }

    void setOtp(String otp) {
        put(Constants.PARAMETER_OTP, otp);
    }

    @Override
    Manager createManager(Context context) {
        return new UssoCookieOtpManager(context, this);
    }
}

package com.orange.authentication.manager;

/**
 * Login with a phone number (msisdn, digits only) and a password.
 */
public class OLUssoCookieWithMsisdnPasswordParameters extends OLUssoCookieWithLoginPasswordParameters {

    private static final long serialVersionUID = 1L;

    /** Query parameter that carries the login. */
    static final String LOGIN_TYPE = "wt-msisdn";

    /**
     * @throws IllegalArgumentException when login is not an msisdn, or password or service is
     *         empty.
     */
    public OLUssoCookieWithMsisdnPasswordParameters(String login, String password, boolean useLongTermCookie, String service) {
        super(LOGIN_TYPE, login, password, useLongTermCookie, service);
        if (!OLAuthenticationTools.isMsisdn(login)) {
            throw new IllegalArgumentException("Msisdn error");
        }
    }
}

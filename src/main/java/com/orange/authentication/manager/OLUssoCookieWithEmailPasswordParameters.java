package com.orange.authentication.manager;

/**
 * Login with an email address and a password.
 */
public class OLUssoCookieWithEmailPasswordParameters extends OLUssoCookieWithLoginPasswordParameters {

    private static final long serialVersionUID = 1L;

    /** Query parameter that carries the login. */
    static final String LOGIN_TYPE = "wt-email";

    public OLUssoCookieWithEmailPasswordParameters(String login, String password, boolean useLongTermCookie, String service) {
        super(LOGIN_TYPE, login, password, useLongTermCookie, service);
    }
}

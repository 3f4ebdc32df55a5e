package com.orange.authentication.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tools class to manipulate users information.
 */
public final class OLAuthenticationTools {

    private static final String EMAIL_REGEXP = "^([a-zA-Z0-9_-])+([.]?[a-zA-Z0-9_-]{1,})*@([a-zA-Z0-9-_]{2,}[.])+[a-zA-Z]{2,}$";

    private static final String MISDN_PATTERN = "[0-9]+";

    private static final Pattern PATTERN_EMAIL_REGEXP = Pattern.compile(EMAIL_REGEXP,
            Pattern.CASE_INSENSITIVE);

    private OLAuthenticationTools() {
        // Restricted instance
    }

    /**
     * Determine whether a login is an email or not.
     * @param login The login to test.
     * @return True if the login is an email.
     *
     */
    public static boolean isEmail(String login) {
        // The @ and dot checks are a quick filter before the regex. The ^ and $ anchors make
        // find() test the whole string.
        if (login != null && login.contains("@") && login.contains(".")) {
            final Matcher matcher = PATTERN_EMAIL_REGEXP.matcher(login);
            return matcher.find();
        } else {
            return false;
        }
    }

    /**
     * Determine whether a login is a phone number or not.
     * @param login The login to test.
     * @return True if the login is a phone number.
     */
    public static boolean isMsisdn(String login) {
        // matches() requires the whole string to be digits, so "+33612345678" and "" are rejected.
        return login != null && login.matches(MISDN_PATTERN);
    }

    /**
     * Transform a phone number to a msisdn.
     * @param phoneNumber The phone number to transform.
     * @param countryPrefix The country prefix replacing the leading 0 of a national number.
     * @return The msisdn.
     */
    public static String phoneNumberToMsisdn(String phoneNumber, String countryPrefix) {
        // With prefix "33", "06 12 34 56 78", "+33 6 12 34 56 78" and "0033612345678" all give
        // "33612345678". phoneNumber must not be null.
        String msisdn = phoneNumber.replaceAll("[^0-9]", "");

        if (msisdn.startsWith("00"))  {
            msisdn = msisdn.substring(2);
        } else if (msisdn.startsWith("0")) {
            msisdn = countryPrefix + msisdn.substring(1);
        }

        return msisdn;
    }
}

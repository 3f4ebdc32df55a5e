package com.android.toolbox.validation;

/**
 * Checks user input such as a login or a password.
 */
public class Validator {

    /**
     * False for null, empty or blank text.
     */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}

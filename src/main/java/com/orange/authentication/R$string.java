package com.orange.authentication;

/**
 * String resource IDs for getString or setText. The constant is an ID, not the text: concatenating
 * it prints a number, so call getString first wherever a String is needed.
 */
public final class R$string {
    /**
     * Constant names must match the string resource names exactly. Renaming one here without the
     * resource file breaks compilation of every lookup that uses it.
     */
    public static final int AUTH_MANAGER_ALERT_IDT_AUTHENTICATE = 2131230781;
    public static final int AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITIES = 2131230782;
    public static final int AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITY = 2131230783;
    public static final int AUTH_MANAGER_ALERT_IDT_LOG_OUT = 2131230784;
    public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_EMAIL_SIGN_IN = 2131230785;
    public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_MOBILE_SIGN_IN = 2131230786;
    public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_SIGN_IN = 2131230787;
    public static final int AUTH_MANAGER_BTN_DISCONNECT = 2131230788;
    public static final int AUTH_MANAGER_BTN_MORE_INFOS = 2131230789;
    public static final int AUTH_MANAGER_BTN_NEXT = 2131230790;
    public static final int AUTH_MANAGER_BTN_SIGN_IN = 2131230791;
    /**
     * The AUTH_MANAGER_ERROR_* entries are plain messages. Callers choose which one fits an error;
     * nothing here links an error condition to an ID.
     */
    public static final int AUTH_MANAGER_ERROR_AUTHENTICATION = 2131230792;
    public static final int AUTH_MANAGER_ERROR_BLACKLISTED_MSISDN = 2131230793;
    public static final int AUTH_MANAGER_ERROR_GENERIC_ERROR = 2131230794;
    public static final int AUTH_MANAGER_ERROR_LOGIN = 2131230795;
    public static final int AUTH_MANAGER_ERROR_LOGIN_PASSWORD = 2131230796;
    public static final int AUTH_MANAGER_ERROR_MSISDN = 2131230797;
    public static final int AUTH_MANAGER_ERROR_NO_NETWORK = 2131230798;
    public static final int AUTH_MANAGER_ERROR_OTP_CODE = 2131230799;
    public static final int AUTH_MANAGER_ERROR_OTP_EXPIRED_CODE = 2131230800;
    public static final int AUTH_MANAGER_EXEMPLE_MAIL = 2131230801;
    public static final int AUTH_MANAGER_EXEMPLE_MOBILE = 2131230802;
    public static final int AUTH_MANAGER_EXEMPLE_MOBILE_MAIL = 2131230803;
    public static final int AUTH_MANAGER_HELP_ACCOUNT_CHOISE_MAIN_TEXT = 2131230804;
    public static final int AUTH_MANAGER_HELP_AUTHENTICATE = 2131230805;
    public static final int AUTH_MANAGER_HELP_FORGOTTEN = 2131230806;
    public static final int AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT = 2131230807;
    public static final int AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT_WITH_IDENTITIES = 2131230808;
    public static final int AUTH_MANAGER_HELP_REQUIRED = 2131230809;
    public static final int AUTH_MANAGER_HELP_SIGN_IN = 2131230810;
    public static final int AUTH_MANAGER_HELP_SIGN_IN_VALUE = 2131230811;
    public static final int AUTH_MANAGER_HELP_USER_NAME = 2131230812;
    public static final int AUTH_MANAGER_HELP_USER_NAME_VALUE = 2131230813;
    public static final int AUTH_MANAGER_HINT_FORGOTTEN = 2131230814;
    public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_COLLECTIVE = 2131230815;
    public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MAIL = 2131230816;
    public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MOBILE = 2131230817;
    public static final int AUTH_MANAGER_IDENTITIES_TITLE_NOT_LOGGED = 2131230818;
    public static final int AUTH_MANAGER_LABEL_BOTH_LOGIN = 2131230819;
    public static final int AUTH_MANAGER_LABEL_CODE = 2131230820;
    public static final int AUTH_MANAGER_LABEL_EMAIL_LOGIN = 2131230821;
    public static final int AUTH_MANAGER_LABEL_MSISDN_LOGIN = 2131230822;
    public static final int AUTH_MANAGER_LABEL_OTP_CODE = 2131230823;
    public static final int AUTH_MANAGER_LABEL_PASSWORD = 2131230824;
    public static final int AUTH_MANAGER_LABEL_RECOGNIZE_ME = 2131230825;
    public static final int AUTH_MANAGER_TITLE_ACCOUNT_CHOISE = 2131230826;
    public static final int AUTH_MANAGER_TITLE_AUTHENTICATION = 2131230827;
    public static final int STR_CRUSHABLE = 2131230828;
}

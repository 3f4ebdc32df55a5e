/*
 * Constants shared across the package: where identities are stored, cookie settings, the OTP error
 * codes, the network timeout, the log tag, the service base URIs for each environment, and the key
 * strings used to read OLAuthenticationParameters.
 */
package com.orange.authentication.manager;

interface Constants
{
	/**
	 * Manager.getIdentitiesFile opens this directory in private mode and stores the serialized
	 * identities list in the IDENTITIES_FILE entry inside it.
	 */
	public static final String AUTHENTION_MANAGER_DIR = "com.orange.authentication.manager"; 
	public static final String IDENTITIES_FILE = "identities";
	
    /**
     * Name, the two domain variants and the path of the cookie. The domains start with a dot, so
     * the cookie matches every subdomain.
     */
    public static final String WASSUP_COOKIE_NAME      = "wassup";
    public static final String WASSUP_OFR_COOKIE_DOMAIN = ".portal-fr.example";
    public static final String WASSUP_COM_COOKIE_DOMAIN = ".portal-com.example";
    public static final String WASSUP_COOKIE_PATH      = "/";
    
    // OTP
    public static final String OTP_ERR_BAD_SIGNATURE       = "ERR_BAD_SIGNATURE";
    public static final String OTP_ERR_BLACKLISTED         = "ERR_BLACKLISTED";
    public static final String OTP_ERR_CODE_EXPIRED        = "ERR_CODE_EXPIRED";
    public static final String OTP_ERR_INTERNAL_ERROR      = "ERR_INTERNAL_ERROR";
    public static final String OTP_ERR_INVALID_CODE        = "ERR_INVALID_CODE";
    public static final String OTP_ERR_MISSING_CODE        = "ERR_MISSING_CODE";
    public static final String OTP_ERR_MISSING_MSISDN      = "ERR_MISSING_MSISDN";
    public static final String OTP_ERR_MISSING_SIGNATURE   = "ERR_MISSING_SIGNATURE";
    public static final String OTP_ERR_MISSING_TIMESTAMP   = "ERR_MISSING_TIMESTAMP";
    public static final String OTP_ERR_SMS_FAILED          = "ERR_SMS_FAILED";
    public static final String OTP_ERR_UNKNOWN_MSISDN      = "ERR_UNKNOWN_MSISDN";

    /** Connection and socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT = 30000;

    /**
     * Log tag that Manager uses for its state-change, idle-connection and identity-file messages.
     */
    public static final String TAG = "orange.authentication.manager";
    public static final String STR_EMPTY = "";
    
    /**
     * HTTPS base URIs for three environments (INTEG, PREPROD, PROD), each with an OFR and a COM
     * variant. Every URI ends with a slash, so paths should be appended without a leading slash.
     */
    public static final String INTEG_OFR_USSO_URI   = "https://pprod.mdsp.rec.portal-fr.example/";
    public static final String INTEG_COM_USSO_URI     = "https://tb2n1.portal-com.example/";
    public static final String PREPROD_OFR_USSO_URI   = "https://ssl-tb1n.portal-fr.example/";
    public static final String PREPROD_COM_USSO_URI   = "https://ssl-tb1n.portal-com.example/";
    public static final String PROD_OFR_USSO_URI    = "https://sso.portal-fr.example/";
    public static final String PROD_COM_USSO_URI    = "https://sso.portal-com.example/";
	
    /**
     * The same three environments and two variants as above, but as plain http URIs for the MOBILE
     * flavour.
     */
    public static final String INTEG_OFR_USSO_MOBILE_URI   = "http://pprod.mdsp.rec.portal-fr.example/";
    public static final String INTEG_COM_USSO_MOBILE_URI   = "http://tb2n1.portal-com.example/";
    public static final String PREPROD_OFR_USSO_MOBILE_URI   = "http://tb1n.portal-fr.example/";
    public static final String PREPROD_COM_USSO_MOBILE_URI   = "http://tb1n.portal-com.example/";
    public static final String PROD_OFR_USSO_MOBILE_URI    = "http://sso.portal-fr.example/";
    public static final String PROD_COM_USSO_MOBILE_URI    = "http://sso.portal-com.example/";
    
    /**
     * OTP base URIs exist only in the OFR variant. There is one per environment.
     */
    public static final String INTEG_OFR_USSO_OTP_URI   = "https://eui-natnext.portal-fr.example/";
    public static final String PREPROD_OFR_USSO_OTP_URI   = "https://eui-rec.portal-fr.example/";
    public static final String PROD_OFR_USSO_OTP_URI    = "https://eui.portal-fr.example/";
	
	/**
	 * These values are the keys used to look parameters up. Some key strings differ from their
	 * constant names: for example PARAMETER_URI is "URI" and PARAMETER_AMP_SECRET is "AMP_SECRET".
	 * Code must use the string value, not the constant name.
	 */
	public static final String PARAMETER_URI = "URI";
	public static final String PARAMETER_MCO = "MCO";
	public static final String PARAMETER_MSISDN = "PARAMETER_MSISDN";
	public static final String PARAMETER_IS_COLLECTIVE = "PARAMETER_IS_COLLECTIVE";
	public static final String PARAMETER_IDENTITY = "IDENTITY";
	public static final String PARAMETER_OTP = "PARAMETER_OTP";

	public static final String PARAMETER_PASSWORD = "PARAMETER_PASSWORD";
	public static final String PARAMETER_LOGIN_TYPE = "PARAMETER_LOGIN_TYPE";
    public static final String PARAMETER_LOGIN_VALUE = "PARAMETER_LOGIN_VALUE";
    public static final String PARAMETER_BOX_IP = "PARAMETER_BOX_IP";

	public static final String PARAMETER_SHARED_KEY = "PARAMETER_SHARED_KEY";
	public static final String PARAMETER_AMP_SECRET = "AMP_SECRET";
	public static final String PARAMETER_AMP_AID = "AMP_AID";
	public static final String PARAMETER_SERVICE_ID = "SERVICE_ID";

	public static final String PARAMETER_USE_LONGTERM_COOKIE = "PARAMETER_USE_LONGTERM_COOKIE";
	public static final String PARAMETER_REUSE_LAST_IDENTITY = "REUSE_LAST_IDENTITY";
	/**
	 * Manager's constructor reads this key with a default of true. When the key is true, idle
	 * connections are closed and a connectivity receiver is registered.
	 */
	public static final String PARAMETER_CLOSE_IDLE_CONNECTIONS = "CLOSE_IDLE_CONNECTIONS";
}

package com.orange.authentication.manager;

/**
 * USSO identity types: stored as 0 NSRU, 1 internet, 2 mobile, 3 merged (see OLUssoCookieIdentity).
 */
public enum OLUssoIdentityType {
    NSRU,
    INTERNET,
    MOBILE,
    MERGED,
    UNKNOWN_USER_TYPE
}

package com.orange.authentication.manager;

/**
 * How an identity was authenticated.
 */
public enum OLIdentityOrigin {
    LOGIN_PASSWORD,
    OTP,
    MOBILE_IMPLICIT,
    MONOBAL_IMPLICIT,
    COLLECTIVE_IMPLICIT
}

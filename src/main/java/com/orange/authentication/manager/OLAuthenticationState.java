package com.orange.authentication.manager;

/**
 * States of the authentication manager, reported to {@link OLAuthenticationListener}s.
 */
public enum OLAuthenticationState {
    UNINITIALIZED,
    AUTHENTICATING,
    READY,
    WAIT_FOR_OTP,
    FAILURE
}

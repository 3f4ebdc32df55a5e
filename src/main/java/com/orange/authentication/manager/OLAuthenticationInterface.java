package com.orange.authentication.manager;

/**
 * Operations shared by the public authentication manager and the managers it runs.
 */
public interface OLAuthenticationInterface {

    OLAuthenticationIdentity getCurrentIdentity();

    OLAuthenticationState getState();

    boolean setMCO(OLUssoMCO mco);

    boolean setOtp(String otp);

    boolean setPlatform(OLUssoPlatformType platform);

    void shutdown();
}

package com.orange.authentication.manager;

/**
 * Receives the state changes of {@link OLAuthenticationManager}, on the main thread.
 */
public interface OLAuthenticationListener {

    void stateChanged(OLAuthenticationState previousState, OLAuthenticationState newState, OLStateChangedException exception);
}

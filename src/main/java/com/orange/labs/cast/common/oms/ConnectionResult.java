/*
 * Pairs an error code, such as the NETWORK_ERROR that ApiClient passes, with the exception behind
 * it; only toString shows them.
 */
package com.orange.labs.cast.common.oms;

/**
 * Why a connection to the cast device failed.
 */
public class ConnectionResult {
    private final int errorCode;
    private final Exception cause;

    public ConnectionResult(int errorCode, Exception cause) {
        this.errorCode = errorCode;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", cause=" + cause + "}";
    }
}

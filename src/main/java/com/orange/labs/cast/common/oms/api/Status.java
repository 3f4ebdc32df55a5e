package com.orange.labs.cast.common.oms.api;

/**
 * Outcome of a request: 0 is success, any other code a failure.
 */
public class Status {
    public static final int SUCCESS = 0;
    /** The link to the device is down or broke before the answer came. */
    public static final int NETWORK_ERROR = 7;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}

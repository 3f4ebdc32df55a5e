/*
 * Holds the outcome of a launch or join as built by Cast.ApplicationRequest: the status, plus the
 * app's metadata and session id. When the status is not a success, both of the other values are
 * null. isSuccess simply asks the status.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.Status;

/**
 * Result of launching or joining a receiver app.
 */
public class ApplicationConnectionResult {
    private final Status status;
    private final ApplicationMetadata applicationMetadata;
    private final String sessionId;

    public ApplicationConnectionResult(Status status, ApplicationMetadata applicationMetadata, String sessionId) {
        this.status = status;
        this.applicationMetadata = applicationMetadata;
        this.sessionId = sessionId;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public ApplicationMetadata getApplicationMetadata() {
        return applicationMetadata;
    }

    public String getSessionId() {
        return sessionId;
    }
}

/*
 * Carries the status a media request ends with; MediaRequest builds it from the reply's status
 * alone.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.Status;

/**
 * Result of a media request.
 */
public class MediaResult {
    private final Status status;

    public MediaResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}

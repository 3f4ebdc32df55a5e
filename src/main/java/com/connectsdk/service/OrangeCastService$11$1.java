package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$11$1 implements ResultCallback<Status> {
    final OrangeCastService$11 parent;

    OrangeCastService$11$1(OrangeCastService$11 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Status status) {
        // On success the listener gets the Status itself; on failure it gets an error built from
        // status.getStatusCode() that also carries the Status.
        if (status.isSuccess()) {
            Util.postSuccess(parent.listener, status);
        } else {
            Util.postError(parent.listener, new ServiceCommandError(status.getStatusCode(), null, status));
        }
    }
}

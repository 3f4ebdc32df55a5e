package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$16$1 implements ResultCallback<Status> {
    final OrangeCastService$16 parent;

    OrangeCastService$16$1(OrangeCastService$16 parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Status status) {
        // Success posts null rather than the Status; failure wraps the Status in an error built
        // from status.getStatusCode().
        if (status.isSuccess()) {
            Util.postSuccess(parent.listener, null);
        } else {
            Util.postError(parent.listener, new ServiceCommandError(status.getStatusCode(), null, status));
        }
    }
}

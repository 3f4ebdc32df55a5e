package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.bc;
import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.j;

class OrangeCastService$3$1 implements j<bc> {
    final OrangeCastService$3 parent;

    OrangeCastService$3$1(OrangeCastService$3 parent) {
        this.parent = parent;
    }

    /**
     * Failure posts code 0 and "Unable to play" without the Status, the same error as a throw in
     * OrangeCastService$3, so listeners cannot tell the two apart.
     */
    @Override
    public void onResult(bc result) {
        Status status = result.a();

        if (!status.b()) {
            Log.w(OrangeCastService.TAG, "Unable to play: " + status.a());

            Util.postError(parent.listener, new ServiceCommandError(0, "Unable to play", null));
        } else {
            Util.postSuccess(parent.listener, null);
        }
    }
}

/*
 * Result callback that logs, at debug level, that the receiver application was left; the Status is
 * never inspected, so a failure looks the same as a success.
 */
package com.connectsdk.service;

import android.util.Log;

import com.orange.labs.cast.common.oms.api.Status;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$1 implements ResultCallback<Status> {
    final OrangeCastService service;

    OrangeCastService$1(OrangeCastService service) {
        this.service = service;
    }

    @Override
    public void onResult(Status status) {
        Log.d(OrangeCastService.TAG, "Receiver application has been left");
    }
}

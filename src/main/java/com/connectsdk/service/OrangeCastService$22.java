/*
 * Result callback for a track request that only logs a debug line; the MediaResult, including its
 * status, is ignored, so failures go unreported.
 */
package com.connectsdk.service;

import android.util.Log;

import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;

class OrangeCastService$22 implements ResultCallback<MediaResult> {
    final OrangeCastService service;

    OrangeCastService$22(OrangeCastService service) {
        this.service = service;
    }

    @Override
    public void onResult(MediaResult result) {
        Log.d(OrangeCastService.TAG, "Getting tracks for this video...");
    }
}

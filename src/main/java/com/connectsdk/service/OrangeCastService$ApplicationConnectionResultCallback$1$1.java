/*
 * Result callback for the delayed status request. It only logs whether the request succeeded, with
 * the status code in both cases, and reports nothing to any listener.
 */
package com.connectsdk.service;

import android.util.Log;

import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

class OrangeCastService$ApplicationConnectionResultCallback$1$1
  implements ResultCallback<MediaResult>
{
  final OrangeCastService$ApplicationConnectionResultCallback$1 parent;

  OrangeCastService$ApplicationConnectionResultCallback$1$1(OrangeCastService$ApplicationConnectionResultCallback$1 parent)
  {
    this.parent = parent;
  }

  @Override
  public void onResult(MediaResult result)
  {
    Status status = result.getStatus();
    if (!status.isSuccess())
    {
      Log.w(OrangeCastService.TAG, "Unable to request status update:" + status.getStatusCode());
      return;
    }
    Log.w(OrangeCastService.TAG, "request status success:" + status.getStatusCode());
  }
}

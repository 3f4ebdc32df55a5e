/*
 * Handles the result of a media stop request. A failed status is logged with its status code and
 * sent to the stop caller's listener as an error with code 0; a success posts a null result to
 * that listener.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

class OrangeCastService$5$1
  implements ResultCallback<MediaResult>
{
  final OrangeCastService$5 parent;

  OrangeCastService$5$1(OrangeCastService$5 parent)
  {
    this.parent = parent;
  }

  @Override
  public void onResult(MediaResult result)
  {
    Status status = result.getStatus();
    if (!status.isSuccess())
    {
      Log.w(OrangeCastService.TAG, "Unable to stop media: " + status.getStatusCode());
      // The receiver's status code appears only in the log; the error passed on always has code 0
      // and no payload.
      Util.postError(this.parent.listener, new ServiceCommandError(0, "Unable to stop", null));
      return;
    }
    Util.postSuccess(this.parent.listener, null);
  }
}

/*
 * Reports a seek result to the listener. Success posts null. Failure posts an error with the
 * receiver's own status code and the Status object as payload, unlike the stop path, which always
 * sends code 0.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

class OrangeCastService$6$1
  implements ResultCallback<MediaResult>
{
  final OrangeCastService$6 parent;

  OrangeCastService$6$1(OrangeCastService$6 parent)
  {
    this.parent = parent;
  }

  @Override
  public void onResult(MediaResult result)
  {
    Status status = result.getStatus();
    if (status.isSuccess())
    {
      Util.postSuccess(this.parent.listener, null);
      return;
    }
    Util.postError(this.parent.listener, new ServiceCommandError(status.getStatusCode(), null, status));
  }
}

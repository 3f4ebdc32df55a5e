/*
 * Finishes a media load that carried custom data. On success, the web app's launch session is
 * changed to a media session and posted, together with the service, as a media launch object to
 * the original launch listener. On failure, that listener gets the status code and Status as an
 * error.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

class OrangeCastService$9$1$1
  implements ResultCallback<MediaResult>
{
  final OrangeCastService$9$1 parent;

  OrangeCastService$9$1$1(OrangeCastService$9$1 parent)
  {
    this.parent = parent;
  }

  @Override
  public void onResult(MediaResult result)
  {
    Status status = result.getStatus();
    if (status.isSuccess())
    {
      this.parent.webAppSession.launchSession.setSessionType(LaunchSession.LaunchSessionType.Media);
      Util.postSuccess(this.parent.parent.listener, new MediaPlayer.MediaLaunchObject(this.parent.webAppSession.launchSession, this.parent.parent.service));
      return;
    }
    Util.postError(this.parent.parent.listener, new ServiceCommandError(status.getStatusCode(), null, status));
  }
}

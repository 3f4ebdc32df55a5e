/*
 * Timer task scheduled after an app connects. It asks the remote player for a status update, or
 * cancels itself if the service is no longer connected.
 */
package com.connectsdk.service;

import android.util.Log;

import java.util.TimerTask;

class OrangeCastService$ApplicationConnectionResultCallback$1
  extends TimerTask
{
  final OrangeCastService$ApplicationConnectionResultCallback parent;

  OrangeCastService$ApplicationConnectionResultCallback$1(OrangeCastService$ApplicationConnectionResultCallback parent)
  {
    this.parent = parent;
  }

  @Override
  public void run()
  {
    if (!this.parent.service.isConnected()) {
      // cancel stops only later runs of this task; the return that follows ends the current run.
      cancel();
      return;
    }
    Log.w(OrangeCastService.TAG, "requesting status");
    if (this.parent.service.getRemoteMediaPlayer() != null)
    {
      this.parent.service.getRemoteMediaPlayer().requestStatus(this.parent.service.getApiClient()).setResultCallback(new OrangeCastService$ApplicationConnectionResultCallback$1$1(this));
      return;
    }
    // With no player attached, the request is skipped and only logged.
    Log.e(OrangeCastService.TAG, "request status failed -> mediaplayer is null");
  }
}

/*
 * Handles the result of launching or joining a receiver app. On success with app metadata, it
 * records the app id as the current app and builds a web app launch session named after the app.
 * It wraps that session in a web app session stored under the app id, attaches the media player
 * and notifies the listener. It then schedules a status request for 2000 ms later and clears the
 * launching app id. On failure, the listener gets the status code and Status as an error.
 */
package com.connectsdk.service;

import android.text.TextUtils;
import android.util.Log;

import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.OrangeCastWebAppSession;
import com.orange.labs.cast.ApplicationConnectionResult;
import com.orange.labs.cast.ApplicationMetadata;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.common.oms.api.Status;

import java.util.Timer;

class OrangeCastService$ApplicationConnectionResultCallback
  implements ResultCallback<ApplicationConnectionResult>
{
  final OrangeCastService service;
  /**
   * May be null; both the success path and the failure path then skip notification.
   */
  OrangeCastService$LaunchWebAppListener listener;
  
  public OrangeCastService$ApplicationConnectionResultCallback(OrangeCastService service, OrangeCastService$LaunchWebAppListener listener)
  {
    this.service = service;
    this.listener = listener;
  }
  
  @Override
  public void onResult(ApplicationConnectionResult result)
  {
    Status status = result.getStatus();
    if (result.isSuccess())
    {
      // A success without app metadata does nothing: no session is created, no listener is called,
      // and launchingAppId stays set.
      if (result.getApplicationMetadata() != null)
      {
        ApplicationMetadata metadata = result.getApplicationMetadata();
        this.service.currentAppId = metadata.getApplicationId();
        Log.e(OrangeCastService.TAG, "onResult -> aplicationMetadata:" + metadata + " currentAppId:" + this.service.currentAppId);
        LaunchSession launchSession = LaunchSession.launchSessionForAppId(metadata.getApplicationId());
        launchSession.setAppName(metadata.getName());
        String sessionId = result.getSessionId();
        // Fall back to the app id when the receiver gives no session id
        launchSession.setSessionId(TextUtils.isEmpty(sessionId) ? this.service.currentAppId : sessionId);
        launchSession.setSessionType(LaunchSession.LaunchSessionType.WebApp);
        launchSession.setService(this.service);
        OrangeCastWebAppSession webAppSession = new OrangeCastWebAppSession(launchSession, this.service);
        webAppSession.setMetadata(metadata);
        // A later launch with the same app id replaces the earlier session in the map.
        this.service.sessions.put(metadata.getApplicationId(), webAppSession);
        // The player is attached before the listener runs, so follow-up work such as a media load
        // queued through runCommand can use it.
        this.service.attachMediaPlayer();
        if (this.listener != null) {
          this.listener.onSuccess(webAppSession);
        }
        // Request a status update once, shortly after the app connects
        new Timer().schedule(new OrangeCastService$ApplicationConnectionResultCallback$1(this), 2000L);
        this.service.launchingAppId = null;
      }
    }
    else if (this.listener != null)
    {
      this.listener.onFailure(new ServiceCommandError(status.getStatusCode(), null, status));
    }
  }
}

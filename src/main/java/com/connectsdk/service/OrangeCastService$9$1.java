/*
 * Runs once the service is connected after the web app has launched. It waits, clears the stored
 * tracks, then loads the stored media into the remote player. If custom load data is set, its
 * "startPoint" is used as the start position and the data is sent with the load; otherwise the
 * plain load is used.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.service.sessions.WebAppSession;
import com.orange.vode.fr.vode.image.InformationManager;

import org.json.JSONException;

class OrangeCastService$9$1
  implements OrangeCastService$ConnectionListener
{
  final OrangeCastService$9 parent;
  final WebAppSession webAppSession;

  OrangeCastService$9$1(OrangeCastService$9 parent, WebAppSession webAppSession)
  {
    this.parent = parent;
    this.webAppSession = webAppSession;
  }

  @Override
  public void onConnected()
  {
    Log.d(OrangeCastService.TAG, "is first webapp launch:" + this.parent.service.mIsFirstWebappLaunch);
    // Wait before loading; the first launch uses the configured delay (in seconds)
    long delay = 2000L;
    if (this.parent.service.mIsFirstWebappLaunch)
    {
      // The first-launch delay is given in seconds, so a value of 3 gives 3000 ms; later launches
      // use the fixed 2000 ms.
      delay = InformationManager.getInstance().getFirstLaunchDelay() * 1000L;
      this.parent.service.mIsFirstWebappLaunch = false;
    }
    try
    {
      long start = System.currentTimeMillis();
      Log.d(OrangeCastService.TAG, "sleeping start");
      Thread.sleep(delay);
      long end = System.currentTimeMillis();
      Log.d(OrangeCastService.TAG, "sleeping ended : " + (end - start) + "ms");
    }
    catch (InterruptedException e)
    {
      // An interrupt ends the wait early, but the load still goes ahead.
      e.printStackTrace();
    }
    this.parent.service.mTracks = null;
    if (this.parent.service.customDataForLoad != null)
    {
      long startPoint = 0L;
      try
      {
        startPoint = this.parent.service.customDataForLoad.getLong("startPoint");
      }
      catch (JSONException e)
      {
        // A missing or non-numeric startPoint leaves the start position at 0.
        e.printStackTrace();
      }
      Log.d(OrangeCastService.TAG, "load cast player with position:" + startPoint);
      this.parent.service.mMediaPlayer.load(this.parent.service.mApiClient, this.parent.mediaInformation, true, startPoint, this.parent.service.customDataForLoad).setResultCallback(new OrangeCastService$9$1$1(this));
      // The custom data is used by one load only, so the next load without new data takes the
      // plain path.
      this.parent.service.customDataForLoad = null;
      return;
    }
    this.parent.service.mMediaPlayer.load(this.parent.service.mApiClient, this.parent.mediaInformation, true).setResultCallback(new OrangeCastService$9$1$2(this));
  }
}

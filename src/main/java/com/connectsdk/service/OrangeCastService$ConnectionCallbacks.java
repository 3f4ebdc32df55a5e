/*
 * Handles API client connection events. A first connection marks the service connected and reports
 * it. A connection after a suspension only clears the reconnect flag, and reconnects the current
 * app's web app session if the receiver still reports an application status. In both cases the
 * queued connection callbacks then run in queue order and are removed. A suspension sets the
 * reconnect flag and detaches the media player.
 */
package com.connectsdk.service;

import android.os.Bundle;
import android.util.Log;

import com.connectsdk.service.sessions.OrangeCastWebAppSession;
import com.orange.labs.cast.Cast;
import com.orange.labs.cast.common.oms.api.ConnectionCallbacks;

import java.util.Iterator;

class OrangeCastService$ConnectionCallbacks
  implements ConnectionCallbacks
{
  final OrangeCastService service;

  OrangeCastService$ConnectionCallbacks(OrangeCastService service)
  {
    this.service = service;
  }

  @Override
  public void onConnected(Bundle bundle)
  {
    Log.d("Connect SDK", "ConnectionCallbacks.onConnected, wasWaitingForReconnect: " + this.service.mWaitingForReconnect);
    if (this.service.mWaitingForReconnect)
    {
      this.service.mWaitingForReconnect = false;
      if ((Cast.castApi.getApplicationStatus(this.service.mApiClient) != null) && (this.service.currentAppId != null)) {
        ((OrangeCastWebAppSession)this.service.sessions.get(this.service.currentAppId)).connect(null);
      }
    }
    else
    {
      this.service.connected = true;
      this.service.reportConnected(true);
    }
    // Run the commands that were queued while not connected
    if (!this.service.commandQueue.isEmpty())
    {
      Iterator iterator = this.service.commandQueue.iterator();
      while (iterator.hasNext())
      {
        OrangeCastService$ConnectionListener listener = (OrangeCastService$ConnectionListener)iterator.next();
        listener.onConnected();
        this.service.commandQueue.remove(listener);
      }
    }
  }
  
  public void onConnectionSuspended(int cause)
  {
    Log.d("Connect SDK", "ConnectionCallbacks.onConnectionSuspended");
    // This flag makes the next onConnected take the reconnect path instead of reporting a new
    // connection.
    this.service.mWaitingForReconnect = true;
    this.service.detachMediaPlayer();
  }
}

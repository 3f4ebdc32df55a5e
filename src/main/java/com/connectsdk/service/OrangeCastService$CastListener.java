/*
 * Receives app lifecycle events. On disconnect, it drops all pending commands and closes the
 * current app's web app session. On a status change, it queues a connection callback that does
 * nothing.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.service.sessions.OrangeCastWebAppSession;
import com.orange.labs.cast.ApplicationListener;

class OrangeCastService$CastListener
  extends ApplicationListener
{
  final OrangeCastService service;

  OrangeCastService$CastListener(OrangeCastService service)
  {
    this.service = service;
  }

  @Override
  public void onApplicationDisconnected(int statusCode)
  {
    this.service.mActiveCommands.clear();
    Log.d("Connect SDK", "Cast.Listener.onApplicationDisconnected: " + statusCode);
    if (this.service.currentAppId != null)
    {
      OrangeCastWebAppSession session = (OrangeCastWebAppSession)this.service.sessions.get(this.service.currentAppId);
      if (session != null)
      {
        session.handleAppClose();
        // The current app id is cleared only when a session was found for it.
        this.service.currentAppId = null;
      }
    }
  }
  
  @Override
  public void onApplicationStatusChanged()
  {
    this.service.runCommand(new OrangeCastService$CastListener$1(this));
  }
}

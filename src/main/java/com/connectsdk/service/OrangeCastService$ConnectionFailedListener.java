/*
 * On a failed connection, resets the service's connection state: it detaches the player, clears
 * the connected and reconnect flags and drops the API client. It then posts the failure report to
 * the UI thread.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.orange.labs.cast.common.oms.ConnectionResult;
import com.orange.labs.cast.common.oms.api.OnConnectionFailedListener;

class OrangeCastService$ConnectionFailedListener
  implements OnConnectionFailedListener
{
  final OrangeCastService service;

  OrangeCastService$ConnectionFailedListener(OrangeCastService service)
  {
    this.service = service;
  }

  public void onConnectionFailed(final ConnectionResult result)
  {
    Log.d("Connect SDK", "ConnectionFailedListener.onConnectionFailed " + (result != null ? result : ""));
    this.service.detachMediaPlayer();
    this.service.connected = false;
    this.service.mWaitingForReconnect = false;
    this.service.mApiClient = null;
    Util.runOnUI(new OrangeCastService$ConnectionFailedListener$1(this, result));
  }
}

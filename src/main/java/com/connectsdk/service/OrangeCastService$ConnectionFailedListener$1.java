/*
 * Runs on the UI thread to tell the service's listener, if one is set, that connecting failed. The
 * error has code 0, a fixed message and the connection result as payload.
 */
package com.connectsdk.service;

import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.common.oms.ConnectionResult;

class OrangeCastService$ConnectionFailedListener$1
  implements Runnable
{
  final OrangeCastService$ConnectionFailedListener parent;
  final ConnectionResult result;

  OrangeCastService$ConnectionFailedListener$1(OrangeCastService$ConnectionFailedListener parent, ConnectionResult result)
  {
    this.parent = parent;
    this.result = result;
  }

  @Override
  public void run()
  {
    if (this.parent.service.listener != null)
    {
      ServiceCommandError error = new ServiceCommandError(0, "Failed to connect to Orange Cast device", this.result);
      this.parent.service.listener.onConnectionFailure(this.parent.service, error);
    }
  }
}

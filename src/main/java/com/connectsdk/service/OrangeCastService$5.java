/*
 * Connection callback that stops remote media once the service is connected. The result goes to a
 * stop result callback, which reports to the listener stored here.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

class OrangeCastService$5
  implements OrangeCastService$ConnectionListener
{
  final OrangeCastService service;
  final ResponseListener listener;

  OrangeCastService$5(OrangeCastService service, ResponseListener listener)
  {
    this.service = service;
    this.listener = listener;
  }

  @Override
  public void onConnected()
  {
    try
    {
      this.service.mMediaPlayer.stop(this.service.mApiClient).setResultCallback(new OrangeCastService$5$1(this));
      return;
    }
    catch (Exception e)
    {
      // Any exception thrown while the stop is being issued becomes the same code 0 error that the
      // result callback uses for a failed stop.
      Util.postError(this.listener, new ServiceCommandError(0, "Unable to stop", null));
    }
  }
}

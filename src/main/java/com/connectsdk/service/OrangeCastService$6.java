/*
 * Connection callback that, once connected, seeks the remote player to the stored position and
 * passes the result to a callback that reports to the stored listener.
 */
package com.connectsdk.service;

import com.connectsdk.service.capability.listeners.ResponseListener;

class OrangeCastService$6
  implements OrangeCastService$ConnectionListener
{
  final OrangeCastService service;
  /**
   * The caller's position, passed to seek unchanged.
   */
  final long position;
  final ResponseListener listener;

  OrangeCastService$6(OrangeCastService service, long position, ResponseListener listener)
  {
    this.service = service;
    this.position = position;
    this.listener = listener;
  }

  @Override
  public void onConnected()
  {
    this.service.mMediaPlayer.seek(this.service.mApiClient, this.position, 0).setResultCallback(new OrangeCastService$6$1(this));
  }
}

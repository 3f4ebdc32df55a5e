/*
 * Connection callback with an empty body; queuing it through runCommand leads to no action once
 * connected.
 */
package com.connectsdk.service;

class OrangeCastService$CastListener$1
  implements OrangeCastService$ConnectionListener
{
  final OrangeCastService$CastListener parent;

  OrangeCastService$CastListener$1(OrangeCastService$CastListener parent)
  {
    this.parent = parent;
  }

  @Override
  public void onConnected() {}
}

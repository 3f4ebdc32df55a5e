/*
 * Callback that receives a single boolean running flag.
 */
package com.connectsdk.service;

public abstract interface OrangeCastService$OnCheckRunningCallback
{
  public abstract void onCheckRunning(boolean running);
}

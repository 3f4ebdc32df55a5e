/*
 * Work held back until the service's API client is connected, then run by the connection
 * callbacks.
 */
package com.connectsdk.service;

abstract interface OrangeCastService$ConnectionListener
{
  public abstract void onConnected();
}

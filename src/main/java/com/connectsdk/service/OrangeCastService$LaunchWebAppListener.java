/*
 * Receives the result of a web app launch: the new web app session on success, or a command error
 * on failure.
 */
package com.connectsdk.service;

import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

public abstract interface OrangeCastService$LaunchWebAppListener
{
  public abstract void onFailure(ServiceCommandError error);
  
  public abstract void onSuccess(WebAppSession session);
}

/*
 * Launch listener for playing media in a web app. A launch failure is passed straight to the media
 * launch listener. A successful launch queues, through runCommand, a connection callback that
 * loads the stored media metadata into that session.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.orange.labs.cast.MediaMetadata;

class OrangeCastService$9
  implements OrangeCastService$LaunchWebAppListener
{
  final OrangeCastService service;
  final MediaMetadata mediaInformation;
  final MediaPlayer.LaunchListener listener;

  OrangeCastService$9(OrangeCastService service, MediaMetadata mediaInformation, MediaPlayer.LaunchListener listener)
  {
    this.service = service;
    this.mediaInformation = mediaInformation;
    this.listener = listener;
  }

  @Override
  public void onFailure(ServiceCommandError error)
  {
    Util.postError(this.listener, error);
  }
  
  @Override
  public void onSuccess(WebAppSession session)
  {
    this.service.runCommand(new OrangeCastService$9$1(this, session));
  }
}

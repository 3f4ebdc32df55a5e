/*
 * Handles metadata updates in the same way as the status listener. Each listener on a subscription
 * whose target is "info" (case ignored) is refreshed through the service's getMediaInfo. The
 * pending-command step follows: when a command is stored for the current app id and the player's
 * metadata has a track list, the tracks are saved on the service and sent to that command's
 * listener. An empty list is sent as an error, and the command is then dropped.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.URLServiceSubscription;
import com.orange.labs.cast.MetadataListener;

import java.util.Iterator;

class OrangeCastService$8
  implements MetadataListener
{
  final OrangeCastService service;

  OrangeCastService$8(OrangeCastService service)
  {
    this.service = service;
  }

  @Override
  public void onMetadataUpdated()
  {
    if (this.service.subscriptions.size() > 0)
    {
      Iterator iterator = this.service.subscriptions.iterator();
      while (iterator.hasNext())
      {
        URLServiceSubscription subscription = (URLServiceSubscription)iterator.next();
        if (subscription.getTarget().equalsIgnoreCase("info")) {
          for (int i = 0; i < subscription.getListeners().size(); i++)
          {
            // Every listener on an "info" subscription must be a media info listener; any other
            // type makes this cast throw ClassCastException.
            MediaPlayer.MediaInfoListener listener = (MediaPlayer.MediaInfoListener)subscription.getListeners().get(i);
            this.service.getMediaInfo(listener);
          }
        }
      }
    }
    String currentAppId = this.service.currentAppId;
    ServiceCommand command = this.service.mActiveCommands.get(currentAppId);
    if ((command != null) && (this.service.mMediaPlayer != null) && (this.service.mMediaPlayer.getMetadata() != null))
    {
      if (this.service.mMediaPlayer.getMetadata().getMediaTracks() != null)
      {
        this.service.mTracks = this.service.mMediaPlayer.getMetadata().getMediaTracks();
        if (this.service.mTracks.isEmpty()) {
          Util.postError(command.getResponseListener(), new ServiceCommandError(0, "no tracks available", null));
        } else {
          Util.postSuccess(command.getResponseListener(), this.service.mTracks);
        }
        if (this.service.mMediaPlayer.getMetadata().getMediaTracks() != null) {
          this.service.mActiveCommands.remove(currentAppId);
        }
      }
      else
      {
        Log.e(OrangeCastService.TAG, "OnMetadataUpdatedListener getMediaTracks() return null");
        // With no track list, the stored tracks are cleared and the command waits for a later
        // update.
        this.service.mTracks = null;
      }
    }
  }
}

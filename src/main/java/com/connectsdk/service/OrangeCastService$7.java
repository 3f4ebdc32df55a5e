/*
 * Reacts to remote player status updates in two steps. First, each subscription whose target is
 * "PlayState" (case ignored) gets the player's current state, converted to a play-state value,
 * sent to each of its listeners; if no player is attached, those listeners get an error instead.
 * Second, if a command is pending under the current app id and the player has metadata, the track
 * list is stored on the service and delivered to that command's listener. An empty list is sent as
 * an error, and the command is then removed so it answers only once.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.URLServiceSubscription;
import com.orange.labs.cast.StatusListener;

import java.util.Iterator;

class OrangeCastService$7
  implements StatusListener
{
  final OrangeCastService service;

  OrangeCastService$7(OrangeCastService service)
  {
    this.service = service;
  }

  @Override
  public void onStatusUpdated()
  {
    if (this.service.subscriptions.size() > 0)
    {
      Iterator iterator = this.service.subscriptions.iterator();
      while (iterator.hasNext())
      {
        URLServiceSubscription subscription = (URLServiceSubscription)iterator.next();
        if (subscription.getTarget().equalsIgnoreCase("PlayState")) {
          for (int i = 0; i < subscription.getListeners().size(); i++)
          {
            ResponseListener listener = subscription.getListeners().get(i);
            // The player is checked once per listener, so with no player every play-state listener
            // receives the error.
            if (this.service.mMediaPlayer != null)
            {
              Util.postSuccess(listener, MediaControl.PlayStateStatus.convertPlayerStateToPlayStateStatus(this.service.mMediaPlayer.getStatus().getPlayerState()));
            }
            else
            {
              Util.postError(listener, new ServiceCommandError(0, "unable to get status update", null));
            }
          }
        }
      }
    }
    String currentAppId = this.service.currentAppId;
    ServiceCommand command = this.service.mActiveCommands.get(currentAppId);
    // While metadata is missing nothing is delivered, and the command stays pending for a later
    // status or metadata update.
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
        Log.e(OrangeCastService.TAG, "OnStatusUpdatedListener mMediaPlayer.getMetadata().getMediaTracks() return null");
        // A null track list clears the stored tracks but leaves the command pending.
        this.service.mTracks = null;
      }
    }
  }
}

/*
 * Receives a cast stream's playback position and turns it into a cast_requested broadcast with
 * remotePlayback false. The broadcast carries the article, the play ID and whether the video type
 * marks a TVOD.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Intent;

import com.android.toolbox.Logger;
import com.connectsdk.service.capability.MediaControl.PositionListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Cast position listener
 */
class CastPositionListener implements PositionListener {
	final CastRouteCallback parent;
	final String articleId;
	final String playId;
	final String videoType;

	CastPositionListener(CastRouteCallback parent, String articleId, String playId, String videoType) {
		this.parent = parent;
		this.articleId = articleId;
		this.playId = playId;
		this.videoType = videoType;
	}

	@Override
	public void onSuccess(Long position) {
		onPositionReceived(position);
	}

	public void onPositionReceived(Long position) {
		// stream ID, position on device (media control)
		long playbackPosition = position.intValue();
		Intent intent = new Intent("cast_requested");
		intent.putExtra("remotePlayback", false);

		intent.putExtra("articleId", articleId);
		intent.putExtra("playId", playId);
		intent.putExtra("playback_position", playbackPosition);
		// This is an exact, case-sensitive match: "TVOD" gives true, while "tvod", any other type
		// or null gives false.
		intent.putExtra("vodPlayback", videoType != null && videoType.equals("TVOD"));
		parent.activity.sendBroadcast(intent);
	}

	@Override
	public void onError(ServiceCommandError error) {
		Logger.debug("error getting position : " + error);
	}
}

/*
 * Listens to the cast manager on behalf of the player activity, with most overrides only tracing.
 * The session-and-status callback ends local playback and sends a cast_requested broadcast with
 * remotePlayback true, carrying the article and the local position. The device and session
 * callbacks each queue startPlayer on the activity's handler. They also pass castManager a
 * listener whose position ends up as the activity's timecode string.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Intent;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.text.TextUtils;

import com.android.toolbox.Logger;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.sessions.WebAppSession;
import com.connectsdk.service.sessions.WebAppSession.WebAppStatus;

class CastSessionListener extends com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumerImpl {
	final HSSPlayerActivity activity;

	CastSessionListener(HSSPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a() {
		Logger.trace();
	}

	@Override
	public void a(int reason) {
		Logger.trace();
	}

	@Override
	public void a(int val1, int val2) {
		Logger.trace();
	}

	@Override
	public void a(RouteInfo route) {
		Logger.trace();
	}

	@Override
	public void a(ConnectableDevice device) {
		Logger.trace();
	}

	@Override
	public void a(WebAppSession session, WebAppStatus status) {
		Logger.trace();
		// restart first or user will see the initial play position
		double playerPosition = 0.0;
		if (activity.player != null) {
			// The position is divided by 1000 before being stored as a double, so 125000 becomes
			// 125.0. It is read before onCompletion(null) is called; with no player it stays 0.0.
			playerPosition = activity.player.getCurrentPosition() / 1000L;
			activity.onCompletion(null);
		}
		Logger.debug("device connected player position:" + playerPosition);
		// No broadcast is sent without a current VOD. vodPlayback is true for any non-empty
		// licence URL (trailers have none), unlike the TVOD check in CastPositionListener.
		if (activity.article != null) {
			// stream ID, position on device
			Intent intent = new Intent("cast_requested");
			intent.putExtra("remotePlayback", true);
			intent.putExtra("articleId", activity.article.getId());
			// The cast to long drops any fractional part, so 125.0 is sent as 125.
			intent.putExtra("playback_position", (long) playerPosition);
			intent.putExtra("vodPlayback", !TextUtils.isEmpty(activity.licenseUrl));
			activity.sendBroadcast(intent);
		}
	}

	@Override
	public void b() {
		Logger.trace();
	}

	@Override
	public void b(ConnectableDevice device) {
		Logger.trace();

		// playback handling
		activity.handler.post(new DeviceConnectedRunnable(this));

		try {
			// retrieve device playback time
			activity.castManager.a(new DevicePositionListener(this));
		} catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
			// Connection failures while passing the listener are only printed; the already queued
			// startPlayer still runs, but no position listener is registered.
			e.printStackTrace();
		} catch (com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void b(WebAppSession session) {
		Logger.trace();

		// playback handling
		activity.handler.post(new SessionConnectedRunnable(this));

		try {
			// retrieve device playback time
			activity.castManager.a(new SessionPositionListener(this));
		} catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void c() {
		Logger.trace();
	}

	@Override
	public void e() {
		Logger.trace();
	}
}

/*
 * Receives the playback position after a web app session connects and posts it to the activity's
 * handler. There, SessionPositionUpdateRunnable stores it as the timecode. Errors are only logged,
 * and this path sets no timecode then.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.connectsdk.service.capability.MediaControl.PositionListener;
import com.connectsdk.service.command.ServiceCommandError;

class SessionPositionListener implements PositionListener {
	final CastSessionListener parent;

	SessionPositionListener(CastSessionListener parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(Long position) {
		onPositionUpdated(position);
	}

	public void onPositionUpdated(Long position) {
		parent.activity.handler.post(new SessionPositionUpdateRunnable(this, position));
	}

	@Override
	public void onError(ServiceCommandError error) {
		Logger.debug("error getting position : " + error);
	}
}

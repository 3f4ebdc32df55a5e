/*
 * Runs on the activity's handler and stores the device position as the activity's timecode, as the
 * decimal text of its int value; for example 42000 becomes "42000".
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;

class DevicePositionUpdateRunnable implements Runnable {
	final DevicePositionListener parent;
	final Long position;

	DevicePositionUpdateRunnable(DevicePositionListener parent, Long position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void run() {
		Logger.debug("device disconnected " + position.intValue());
		parent.parent.activity.timecode = Integer.toString(position.intValue());
	}
}

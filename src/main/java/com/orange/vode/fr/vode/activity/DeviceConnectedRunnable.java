/*
 * Posted by CastSessionListener when a device connects, so that startPlayer runs on the activity's
 * handler.
 */
package com.orange.vode.fr.vode.activity;

class DeviceConnectedRunnable implements Runnable {
	final CastSessionListener parent;

	DeviceConnectedRunnable(CastSessionListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.startPlayer();
	}
}

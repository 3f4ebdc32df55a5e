/*
 * Posted by CastSessionListener when a web app session connects, so that startPlayer runs on the
 * activity's handler.
 */
package com.orange.vode.fr.vode.activity;

class SessionConnectedRunnable implements Runnable {
	final CastSessionListener parent;

	SessionConnectedRunnable(CastSessionListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.startPlayer();
	}
}

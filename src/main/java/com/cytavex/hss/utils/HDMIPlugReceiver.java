/*
 * Broadcast receiver for external display plug events. The static filter lists the platform and
 * vendor actions to register it for. Every received intent triggers the listener's onUpdate,
 * without the intent's action or extras being inspected.
 */
package com.cytavex.hss.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HDMIPlugReceiver extends BroadcastReceiver {

	public static IntentFilter filter = null;
	
	static {
		filter = new IntentFilter("android.intent.action.HDMI_PLUG");
		filter.addAction("android.intent.action.HDMI_PLUGGED");
		filter.addAction("android.intent.action.HDMI_AUDIO_PLUG");

		// broadcast received for Motorola devices
		filter.addAction("android.mot.PortalService.action.ExtDispService");

		// broadcasts received for Motorola docks
		filter.addAction("com.motorola.dock.action.WebtopAppStart");
		filter.addAction("com.motorola.dock.action.DockAppStart");

		// broadcast received for Sony Ericsson devices
		filter.addAction("com.sonyericsson.intent.action.VIDEO_OUT_EVENT");


		//for Archos devices
		filter.addAction("archos.intent.action.TVOUT_CHANGED");
	}
	
	private ProgressListener listener = null;

	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context _context, Intent _intent) {
		// With no listener set, broadcasts are ignored.
		if(listener != null)
			listener.onUpdate();
	}

}

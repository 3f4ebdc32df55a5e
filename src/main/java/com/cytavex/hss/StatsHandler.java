/*
 * Runs on the stats thread's looper and turns its two message codes into StatsManager calls. Stats
 * are sent only while the network monitor reports a connection; otherwise the message is dropped
 * until scheduleSend posts another.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.os.Message;

//handler that's dispatching messages to manager
final class StatsHandler extends Handler {
	static final int MSG_STATS_SAVELOG = 432;
	static final int MSG_SEND_STATS = 434;

	final StatsManager owner;

	StatsHandler(StatsManager owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {

		switch (msg.what) {
			case MSG_SEND_STATS:
				// check current connection state
				if (owner.statusMonitor.isConnected()) {
					owner.sendStats();
				}
				break;
			case MSG_STATS_SAVELOG:
				owner.saveLogs();
				break;
			default:
				break;
		}

	}
}

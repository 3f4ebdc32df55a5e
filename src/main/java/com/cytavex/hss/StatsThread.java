/*
 * Background looper thread for StatsManager. It creates the StatsHandler on itself, wakes the
 * waiting constructor, then processes messages indefinitely.
 */
package com.cytavex.hss;

import android.os.Looper;

final class StatsThread extends Thread {
	final StatsManager owner;
	
	StatsThread(StatsManager owner, String name) {
		super(name);
		
		this.owner = owner;
	}
	
	public final void run() {
		final StatsManager thiz = this.owner;
		
		Looper.prepare();
		
		// handler must exist before notify, because the constructor uses it right after waking.
		thiz.handler = new StatsHandler(thiz);
		
		synchronized(thiz.statsThread) {
			thiz.statsThread.notify();
		}

		Looper.loop();
	}
}

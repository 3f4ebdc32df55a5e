/*
 * Runnable whose run method only logs the fixed message "A changed event" at level 3 through
 * SecurityManager.getInstance().
 */
package com.cytavex.hss;

final class ChangedEventTask implements Runnable {

	final HSSAuthentManager authentManager;

	ChangedEventTask(HSSAuthentManager hssAuthentManager) {
		authentManager = hssAuthentManager;
	}

	@Override
	public final void run() {
		SecurityManager.getInstance().logEvent(3, "A changed event");
	}

}

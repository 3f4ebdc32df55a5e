/*
 * Joins two readiness signals on the owner's retryCount. Message 1 sets bit 1 and message 2 sets
 * bit 2. After either, when owner.hasTooManyRetries() is true, the handler queues message 3, which
 * calls owner.processUserInfo().
 */
package com.orange.vode.fr.vode.auth;

import android.os.Handler;
import android.os.Message;

import com.android.toolbox.Logger;

class ReadyHandler extends Handler {

	final SessionManager owner;

	ReadyHandler(SessionManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: {
			// OR-ing makes repeats harmless: two 1s leave retryCount at 1, and a 1 followed by a 2
			// gives 3.
			owner.retryCount = owner.retryCount | 1;
			if (owner.hasTooManyRetries()) {
				Logger.verbose("MAIN_READY send message RENDEZ VOUS");
				this.sendEmptyMessage(3);
			} else {
				Logger.verbose("MAIN_READY " + owner.retryCount);
			}
			break;
		}
		case 2: {
			owner.retryCount = owner.retryCount | 2;
			Logger.verbose("USER_READY " + owner.retryCount);
			if (owner.hasTooManyRetries()) {
				Logger.verbose("USER_READY send message RENDEZ VOUS");
				this.sendEmptyMessage(3);
			}
			break;
		}
		case 3: {
			Logger.verbose("RENDEZ VOUS " + owner.retryCount);
			owner.processUserInfo();
			break;
		}
		}
	}

}

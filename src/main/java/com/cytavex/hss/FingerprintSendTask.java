/*
 * Timer task that calls the manager's sendFingerprints when it fires; SecurityManager.scheduleSend
 * schedules it for the next periodic send.
 */
package com.cytavex.hss;

import java.util.TimerTask;

final class FingerprintSendTask extends TimerTask
{
	final SecurityManager manager;

	FingerprintSendTask(SecurityManager securityManager)
	{
		this.manager = securityManager;
	}

	@Override
	public final void run()
	{
		this.manager.sendFingerprints();
	}
}

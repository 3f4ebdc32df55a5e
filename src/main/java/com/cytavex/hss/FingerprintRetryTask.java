/*
 * Timer task that calls the manager's sendFingerprints when it fires; SecurityManager schedules it
 * two seconds after connectivity returns.
 */
package com.cytavex.hss;

import java.util.TimerTask;

final class FingerprintRetryTask extends TimerTask
{
	final SecurityManager manager;

	FingerprintRetryTask(SecurityManager securityManager)
	{
		this.manager = securityManager;
	}

	@Override
	public final void run()
	{
		this.manager.sendFingerprints();
	}
}

package com.orange.vode.fr.vode.auth;

import com.cytavex.tools.network.Downloader;

/**
 * Named thread that makes cancels every request of the SDK's request queue, without interrupting them, telling their listeners.
 */
class CytavexSessionThread extends Thread {

	final SessionManager owner;

	CytavexSessionThread(SessionManager owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		Downloader.getInstance().cancelAll(false, true);
	}

}

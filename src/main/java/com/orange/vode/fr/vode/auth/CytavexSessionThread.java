package com.orange.vode.fr.vode.auth;

import com.cytavex.tools.network.Downloader;

/**
 * Named thread that cancels every request of the downloader when started (on logout).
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

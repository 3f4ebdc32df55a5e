package com.orange.vode.fr.vode.auth;

import com.cytavex.tools.network.e;

/**
 * Named thread that makes one library call with false and true when started.
 */
class CytavexSessionThread extends Thread {

	final SessionManager owner;

	CytavexSessionThread(SessionManager owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {
		e.a().a(false, true);
	}

}

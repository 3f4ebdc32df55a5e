/*
 * Stores the keep-connected choice in the default shared preferences under "keepconnected". When
 * the choice is true, it clears the owner's loginAtStart, then starts LoginUtils.autoLogin with
 * the same flag.
 */
package com.orange.vode.fr.vode.auth;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class KeepConnectedTask implements Runnable {

	final SessionManager owner;
	final boolean keepConnected;

	KeepConnectedTask(SessionManager owner, boolean keepConnected) {
		this.owner = owner;
		this.keepConnected = keepConnected;
	}

	@Override
	public void run() {
		SharedPreferences.Editor edit;
		try {
			edit = PreferenceManager.getDefaultSharedPreferences(
					owner.context.getApplicationContext()).edit();
			edit.putBoolean("keepconnected", keepConnected);
			// commit writes synchronously, so the preference is stored before autoLogin runs.
			edit.commit();

			if (keepConnected) {
				owner.loginAtStart = false;
			}

			LoginUtils.autoLogin(keepConnected, owner.context);

		} catch (Exception e) {
			// Any failure, including one from autoLogin, is only printed, so run never throws.
			e.printStackTrace();
		}

	}

}

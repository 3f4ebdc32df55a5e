/*
 * Navigation callback that session code uses to show fragments, report a state code and submit
 * credential lists with a request code.
 */
package com.orange.vode.fr.vode.auth;

import android.support.v4.app.Fragment;

import java.util.List;

public interface LoginCallback {

	public void showFragment(Fragment fragment,
			boolean putInBackStack, boolean doFullAnimation, boolean byPassAutoFlip);
	public void onStateChanged(int state);
	public void submitCredentials(List<String> list, int verb, boolean userWillingIt);

}

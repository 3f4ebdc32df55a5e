/*
 * Callback that receives the updated account together with an integer tag.
 */
package com.orange.vode.fr.vode.async;

import com.orange.vode.fr.vode.auth.Account;

public interface UserInfoListener {
	
	public void onUserInfoLoaded(Account user, int what);

}

package com.orange.vode.fr.vode.auth;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * The cookies the back end sets during this run of the app (ApiClient sends them back). The
 * sign-in itself is kept apart, in the stored identity, so clearing this store keeps the user
 * signed in.
 */
public class SessionStore {
	static final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	public static CookieManager getCookies() {
		return cookies;
	}

	public static void clear() {
		cookies.getCookieStore().removeAll();
	}
}

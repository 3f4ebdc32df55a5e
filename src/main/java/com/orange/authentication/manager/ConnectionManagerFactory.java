/*
 * Supplies the HTTP client with a SecureConnectionManager built from the given params and scheme
 * registry, and passes itself along so that the manager can reach the Android context stored here.
 */
package com.orange.authentication.manager;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

final class ConnectionManagerFactory implements ClientConnectionManagerFactory {
	
	final Context context;

	public ConnectionManagerFactory(Context context) {
		this.context = context;
	}

	public ClientConnectionManager newInstance(HttpParams params, SchemeRegistry registry) {
		return new SecureConnectionManager(this, params, registry);
	}

}

package com.cytavex.tools.network.model;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.HashMap;

/**
 * How a {@link com.cytavex.tools.network.DownloadTask} runs: where the body goes (a directory, or
 * memory when there is none), how an existing file is treated, how many attempts are made, and the
 * cookies kept across requests. Subclasses override what they change.
 */
public class RequestSettings {

	protected final Context context;
	private final int retries;

	/** Cookies sent and kept by the requests made with these settings; null for none. */
	protected CookieStore cookieStore = null;

	/**
	 * @param retries how many times a failed attempt is repeated (0: one attempt)
	 */
	public RequestSettings(Context context, int retries) {
		this.context = context;
		this.retries = retries;
	}

	/** Directory or file path that receives the body; null keeps it in memory. */
	public String getDirectory() {
		return null;
	}

	public boolean isInMemory() {
		return getDirectory() == null;
	}

	public FileMode getFileMode() {
		return FileMode.OVERRIDE;
	}

	/** Number of attempts. */
	public int getMaxRetries() {
		return isRetryEnabled() ? Math.max(0, retries) + 1 : 1;
	}

	public boolean isRetryEnabled() {
		return true;
	}

	public boolean hasResponseWriter(String fileName) {
		return false;
	}

	public ResponseWriter getResponseWriter(String fileName) {
		return null;
	}

	public DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		if (cookieStore != null && isEnabled())
			client.setCookieStore(cookieStore);
		return client;
	}

	public boolean hasCredentials() {
		return false;
	}

	public CredentialsProvider getCredentialsProvider() {
		return null;
	}

	public void clearCredentials() {
	}

	/** Headers added to every request. */
	public HashMap getHeaders() {
		return null;
	}

	public int getBufferSize() {
		return 8192;
	}

	public boolean isSpaceCheckEnabled() {
		return true;
	}

	/** Whether the body of an HTTP error answer is read and handed to the listeners. */
	public boolean shouldReadErrorResponse() {
		return true;
	}

	/** Whether the cookie store is used. */
	public boolean isEnabled() {
		return true;
	}

	/** Whether the cookies are saved after each request (see {@link #save()}). */
	public boolean isPersistent() {
		return false;
	}

	/** Saves the cookies; nothing here. */
	public void save() {
	}

	public boolean isExclusive() {
		return false;
	}

	public boolean isVerifyRequired() {
		return false;
	}

	public String getStoreName() {
		return "";
	}
}

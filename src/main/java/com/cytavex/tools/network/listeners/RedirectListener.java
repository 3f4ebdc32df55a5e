package com.cytavex.tools.network.listeners;

/** Asked before a request follows a redirection. */
public interface RedirectListener {
	/**
	 * @return false to stop the request (REDIRECTION_CANCELLED)
	 */
	boolean onRedirect(int requestId, int redirectCount, String url);
}

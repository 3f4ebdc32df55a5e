package com.cytavex.tools.network;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Keeps the HTTP client from following redirections itself: DownloadTask follows them after asking
 * its RedirectListener.
 */
class RedirectPolicy implements org.apache.http.client.RedirectHandler {

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) {
		return null;
	}
}

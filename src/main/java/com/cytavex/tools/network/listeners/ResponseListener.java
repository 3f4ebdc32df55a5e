package com.cytavex.tools.network.listeners;

import com.cytavex.tools.network.errors.DownloadError;

import org.apache.http.Header;

/**
 * Told of every {@link com.cytavex.tools.network.Downloader} request: each listener picks its own
 * by request id.
 */
public interface ResponseListener {
	/** The request started; url is the one asked for. */
	void onRequestStarted(int requestId, String url);

	/** The request ended in error; data is the error body when one was read. */
	void onRequestError(int requestId, DownloadError error, String message, byte[] data, Header[] headers);

	/** The request ended; data is the body kept in memory, path the file that received it otherwise. */
	void onRequestComplete(int requestId, byte[] data, String path, Header[] headers);
}

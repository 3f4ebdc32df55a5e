package com.cytavex.tools.network.listeners;

/** Progress of a request's body. */
public interface ProgressListener {
	/**
	 * @return how many more bytes to read before the next call
	 */
	int onProgress(int requestId, long downloaded, long total);
}

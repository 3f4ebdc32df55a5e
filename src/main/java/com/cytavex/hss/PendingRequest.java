/*
 * Pairs a request type with its DownloadItem callback and payload, stamped with the creation time
 * in milliseconds.
 */
package com.cytavex.hss;

final class PendingRequest {
	
	public RequestType type;
	public final long timestamp;
	public DownloadItem callback;
	public Object payload;
	
	public PendingRequest(RequestType type, DownloadItem callback, Object payload) {
		this.type = type;
		this.callback = callback;
		this.payload = payload;
		this.timestamp = System.currentTimeMillis();
	}
	

}

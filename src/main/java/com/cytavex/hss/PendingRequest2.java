/*
 * Holds the values of one queued request: id, path, name, body, headers, url, an extra map and a
 * timeout. The constructor stores the references it is given and the getters return them as they
 * are, so callers share the same arrays and maps.
 */
package com.cytavex.hss;

import java.util.HashMap;

final class PendingRequest2
{
	private String path = null;
	private int requestId = 0;
	private String name = null;
	private byte[] body = null;
	private HashMap headers = null;
	private HashMap params = null;
	private String url = null;

	private int timeout = 0;

	/**
	 * The extras argument is stored as params and returned by getParams. Note that requestId comes
	 * before path here.
	 */
	PendingRequest2(int requestId, String path, String name, byte[] body, HashMap headers, String url, HashMap extras, int timeout)
	{
		this.requestId = requestId;
		this.path = path;
		this.name = name;
		this.body = body;
		this.headers = headers;
		this.url = url;
		this.params = extras;
		this.timeout = timeout;
	}

	public final int getRequestId()
	{
		return this.requestId;
	}

	public final String getName()
	{
		return this.name;
	}

	public final byte[] getBody()
	{
		return this.body;
	}

	public final HashMap getHeaders()
	{
		return this.headers;
	}

	public final String getPath()
	{
		return this.path;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final HashMap getParams()
	{
		return this.params;
	}

	public final int getTimeout()
	{
		return this.timeout;
	}
}

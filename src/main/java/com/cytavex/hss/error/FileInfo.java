/*
 * An immutable, serializable record of one file's path, hash and size, which toJson turns into an
 * object with the keys path, hash and size.
 */
package com.cytavex.hss.error;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Fingerprint of a system file: its path, its hash and its size.
 */
public class FileInfo implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable as long as the fields keep their
	 * names and types.
	 */
	private static final long serialVersionUID = 1L;

	private final String path;
	private final String hash;
	private final long size;

	public FileInfo(String path, String hash, long size) {
		this.path = path;
		this.hash = hash;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public String getHash() {
		return hash;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Builds a new object on each call; org.json's put removes the key when the value is null, so
	 * a null path or hash is left out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("path", path);
		json.put("hash", hash);
		json.put("size", size);
		return json;
	}
}

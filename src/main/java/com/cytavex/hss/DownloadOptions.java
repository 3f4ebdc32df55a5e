/*
 * Request settings for a single download. A null url means the data is kept in memory and the
 * directory is empty; otherwise the url is returned as the directory. When overwrite is set,
 * FileMode.OVERRIDE is used, and otherwise FileMode.RESUME. The persistent and exclusive flags
 * pass straight through, and isEnabled is always true.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.network.model.FileMode;
import com.cytavex.tools.network.model.RequestSettings;

public class DownloadOptions extends RequestSettings {

	private boolean overwrite = true;
	private boolean persistent = false;
	private boolean exclusive = false;
	private String url;

	public DownloadOptions(Context context, int contentId, String url, boolean overwrite, boolean persistent, boolean exclusive) {
		super(context, contentId);
		this.url = url;
		this.overwrite = overwrite;
		this.persistent = persistent;
		this.exclusive = exclusive;
	}

	@Override
	public String getDirectory() {
		return url == null ? "" : url;
	}


	@Override
	public FileMode getFileMode() {
		return overwrite ? FileMode.OVERRIDE : FileMode.RESUME;
	}


	@Override
	public boolean isInMemory() {
		return url == null;
	}


	@Override
	public boolean isPersistent() {
		return persistent;
	}


	@Override
	public boolean isEnabled() {
		return true;
	}


	@Override
	public boolean isExclusive() {
		return exclusive;
	}

}

package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.net.requests.FileMode;
import com.cytavex.tools.net.requests.RequestParams;

public class DownloadOptions extends RequestParams {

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
	public String getUrl() {
		return url == null ? "" : url;
	}


	@Override
	public FileMode getFileMode() {
		return overwrite ? FileMode.OVERRIDE : FileMode.RESUME;
	}


	@Override
	public boolean hasNoUrl() {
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

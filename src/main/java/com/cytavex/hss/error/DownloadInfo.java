package com.cytavex.hss.error;

import java.io.Serializable;

/**
 * Serializable description of one download; index comes from the constructor, the other fields
 * from setters.
 */
public class DownloadInfo implements Serializable{
	private String name = null;
	private String url = null;
	private boolean resumable = false;
	private String path = null;
	/**
	 * -1 until setPriority is called.
	 */
	private int priority=-1;
	/**
	 * 0 until setTotalBytes is called.
	 */
	private long totalBytes = 0;
	private boolean completed = false;
	private String[] mirrors = null;
	private String checksum = null;
	private int index;
	private boolean cancelled = false;

	public DownloadInfo(int index){
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResumable(boolean resumable) {
		this.resumable = resumable;
	}

	public String getName() {
		return name;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getUrl() {
		return url;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public boolean isResumable() {
		return resumable;
	}

	public String getPath() {
		return path;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isCompleted() {
		return completed;
	}

	public String[] getMirrors() {
		return mirrors;
	}
	
	/**
	 * The hash is taken from the url alone, as equals compares only the url.
	 */
	public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
	
	public String getChecksum() {
		return checksum;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * An instance matches itself; otherwise two instances match only when the other's url is
	 * non-null and equal to this url; name, index, path and the other fields are ignored.
	 */
	public boolean equals(Object obj) {
		return obj == this || (obj instanceof DownloadInfo && ((DownloadInfo) obj).url != null && ((DownloadInfo) obj).url.equals(url));
	}

}

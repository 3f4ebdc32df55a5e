package com.cytavex.hss.state;

import java.io.Serializable;

/**
 * Root enum type for any DownloadItem
 */
public enum DownloadState implements Serializable {
	/**
	 * Constant order sets ordinal values and compareTo results, so reordering constants changes
	 * both.
	 */
	WAITING, 
	/**
	 * this is the state of a download when it's in running state
	 */
	RUNNING, 
	/**
	 * this is the state of a download which is paused
	 */	
	PAUSED, 
	/**
	 * this is the state of a download which's completed
	 */
	DONE, 
	/**
	 * this is the state of a download which is being removed
	 */
	REMOVING, 
	/**
	 * this is the state of download which is removed
	 */
	REMOVED
}

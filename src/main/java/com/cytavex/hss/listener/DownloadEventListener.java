package com.cytavex.hss.listener;

import com.cytavex.hss.DownloadItem;
import com.cytavex.hss.state.DownloadState;
import com.cytavex.hss.state.ProgressStatus;
import com.cytavex.hss.state.TaggedValue;

public interface DownloadEventListener {

	/**
	 * Reports bytes received so far against the total, plus the current transfer speed in bytes
	 * per second.
	 */
	void onProgress(DownloadItem _download_item, long _cumulated_sum,
			long _total_byte_count, double _speedInBytesBerSecond);

	/**
	 * Receives a code and payload pair when one of the item's values changes.
	 */
	void onValueChanged(DownloadItem _download_item,
			TaggedValue _tagged_value);
	
	
	/**
	 * this method is called when download item's state has changed
	 * @param _download_item
	 * @param _state
	 */
	public void onStateChanged(DownloadItem _download_item,
			DownloadState _state);
	
	/**
	 * this method is called when download item's progression status has changed
	 * @param _download_item
	 * @param _status
	 */
	public void onStatusChanged(DownloadItem _download_item,
			ProgressStatus _status);
	
}

package com.cytavex.hss;

/**
 * Interface used to obtain download data as soon as it has been downloaded.
 */
public interface DownloadDataListener
{
	/**
	 * Called when data has been downloaded.
	 * @param content The download content
	 * @param data data object
	 */
	public void onDataReady(DownloadItem content, byte[] data);
}

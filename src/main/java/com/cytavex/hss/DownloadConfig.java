package com.cytavex.hss;

import java.io.Serializable;

public class DownloadConfig implements Serializable {

	public boolean offline = false;
	public boolean allowCache = true;
	public int maxConcurrent = 1;
	public int retryCount = 0;
	public boolean secure = false;
	public boolean autoResume = false;
	public String storagePath = null;
	public int bufferSeconds = 8;
	public boolean wifiOnly = false;
	public boolean logEnabled = false;
	public boolean sslVerify = false;
	public String userAgent = null;
	public String customHeader = null;


	/** Whether downloads may be spread over several storage volumes. */
	public boolean multiStorage = false;

	/** Whether downloads whose licence has expired are deleted. */
	public boolean deleteExpiredDownloads = false;

	/** Network constraints of a download that gives none (see DownloadConstraints; 8: any connection). */
	public int defaultConstraints = 8;

	/** Whether Verimatrix keys are fetched for protected HLS downloads. */
	public boolean useVerimatrixKeys = false;
}

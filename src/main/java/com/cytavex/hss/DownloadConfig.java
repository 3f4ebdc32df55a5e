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

}

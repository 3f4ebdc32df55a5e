package com.cytavex.hss;

/**
 * status is 0, 1 or 2, as set by NetworkStateMonitor after an authorization check.
 */
public interface NetworkChangeListener
{
	/**
	 * Notify that the network changed
	 * @param networkType
	 * @param bssid current wifi BSSID, may be null
	 * @param status
	 */
	void onNetworkChanged(int networkType, String bssid, int status);
}

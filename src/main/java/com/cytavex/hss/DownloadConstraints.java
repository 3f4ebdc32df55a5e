package com.cytavex.hss;

public class DownloadConstraints
{

	/**
	 * Bitmask: 1 allows Wi-Fi, 2 allows 3G or CDMA, 4 allows LTE. 0 and 8 accept any connected
	 * bearer. Other bearers never match, and constraints 3 on LTE gives 3 & 4 = 0, so false. Needs
	 * NetworkStateMonitor initialized.
	 */
	static boolean meetsConstraints(int constraints) {
		boolean result = false;
		int network = NetworkStateMonitor.getInstance().detectNetworkType();
		
		//Constraints 0 and 8 accept any bearer, only a connection is needed
		if (constraints == 0 || constraints == 8) {
			HSSLogger.debug("HSSDownloadManager", "allow all or none constraints, so met");
			result = network != NetworkStateMonitor.NETWORK_OFFLINE;
		} else {
			
			HSSLogger.debug("HSSDownloadManager", "check constraints, bearer is " + network + " and constraints " + constraints);
			//else check constraints and get network bearer
			switch (network) {
				case NetworkStateMonitor.NETWORK_3G:
				case NetworkStateMonitor.NETWORK_CDMA:
					//only met 3g and cdma
					result = (constraints & 2) != 0;
					break;
				case NetworkStateMonitor.NETWORK_LTE:
					//only met lte
					result = (constraints & 4) != 0;
					break;
				case NetworkStateMonitor.NETWORK_WIFI:
					result = (constraints & 1) !=0;
					break;
				default:
					result = false;
					break;
			}
		}
		
		return result;
	}

}

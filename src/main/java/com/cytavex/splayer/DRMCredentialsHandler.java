package com.cytavex.splayer;

/**
 * Storage and clock the SDRM DRM context uses for its certificates and licences (implemented by
 * LgyDRMHandler).
 */
public interface DRMCredentialsHandler {
	byte[] getData(String key);

	long getTime();

	void saveData(String key, byte[] data);
}

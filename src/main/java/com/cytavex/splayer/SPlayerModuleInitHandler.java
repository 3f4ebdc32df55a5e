package com.cytavex.splayer;

/**
 * Called by the SDRM player while it opens a protected stream, to pick and set up a DRM module
 * (implemented by HSSPlayer).
 */
public interface SPlayerModuleInitHandler {
	int getPreferredModule(int[] supportedModules);

	boolean canProceedWithModule(int moduleType);

	int initModule(int moduleType, byte[] sdrmData, int[] moduleData);

	int closeModule(int moduleType, int moduleData);

	Object getModuleData(int moduleType, int moduleId, int dataRequested);

	long[] getDidKeys(long nbDids);
}

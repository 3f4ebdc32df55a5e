package com.cytavex.splayer;

/**
 * Verimatrix key material asked by the SDRM player (implemented by HSSPlayer).
 */
public interface SPlayerVerimatrixHandler {
	long[] getVcasKeys();

	long[] getHandshakeData();

	boolean isVerimatrixReady();
}

package com.cytavex.splayer;

import android.content.Context;

import com.cytavex.player.LgyPlayer;

/**
 * STAND-IN for the Java face of the native SDRM player library (lgysplayer), which can't be had.
 * It keeps the handlers and DRM parameters it is given, but has no native SDRM engine: no DRM
 * context can be created (createStandaloneSDRMContext answers 0) and the player context stays 0,
 * so every playback call fails as LgyPlayer does for a player without a context.
 */
public class LgySDRMPlayer extends LgyPlayer {

	private SPlayerModuleInitHandler moduleHandler;
	private SPlayerVerimatrixHandler verimatrixHandler;
	private DRMCredentialsHandler credentialsHandler;
	private byte[] customData;
	private String licenseUrl;

	public LgySDRMPlayer(Context context, String dbDir, byte[] dbKey) {
		super(context, true);
	}

	public void setModuleHandler(SPlayerModuleInitHandler handler) {
		moduleHandler = handler;
	}

	public void setVerimatrixHandler(SPlayerVerimatrixHandler handler) {
		verimatrixHandler = handler;
	}

	public void setCustomDRMCredentialsHandler(DRMCredentialsHandler handler) {
		credentialsHandler = handler;
	}

	public void setCustomDataAndURLForLicenses(byte[] customData, String url) {
		this.customData = customData;
		this.licenseUrl = url;
	}

	/** End of the current licence; 0 when none is known. */
	public long getLicenseEndDate() {
		return 0;
	}

	/** No SDRM engine: no DRM context (0). */
	public static int createStandaloneSDRMContext(String dir, byte[] key, Context context) {
		return 0;
	}

	public static void setCustomDRMCredentialsHandler(int sdrmContext, DRMCredentialsHandler handler) {
	}

	public static int retrieveDRMContext(int sdrmContext) {
		return 0;
	}
}

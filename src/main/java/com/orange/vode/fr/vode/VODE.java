package com.orange.vode.fr.vode;

import android.util.Log;

import com.cytavex.hss.DownloadConfig;
import com.cytavex.hss.HSSApplication;
import com.cytavex.hss.error.Position;
import com.cytavex.hss.handler.ErrorHandler;

/**
 * The application: starts the streaming SDK (see {@link HSSApplication#onCreate()}) with the
 * application.key asset as its licence key and the default download settings.
 */
public class VODE extends HSSApplication {

	private static final String TAG = "VODE";

	/** Null: the SDK reads the application.key asset. */
	@Override
	public byte[] getKeyData() {
		return null;
	}

	@Override
	public ErrorHandler getSecurityHandler() {
		return new ErrorHandler() {
			@Override
			public void onError(Position position, String errorMessage) {
				Log.e(TAG, "security error " + (position != null ? position.index : -1) + ": " + errorMessage);
			}
		};
	}

	@Override
	public DownloadConfig getDownloadConfig() {
		return new DownloadConfig();
	}

	@Override
	public void onInitialized() {
		Log.i(TAG, "HSS initialized");
	}

	/** Without a licence the SDK stays off: its calls then throw IllegalStateException. */
	@Override
	public void onLicenseError(int errorCode) {
		Log.e(TAG, "no valid HSS licence, error " + errorCode);
	}
}

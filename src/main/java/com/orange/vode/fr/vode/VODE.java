package com.orange.vode.fr.vode;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.cytavex.hss.DownloadConfig;
import com.cytavex.hss.HSSApplication;
import com.cytavex.hss.error.Position;
import com.cytavex.hss.handler.ErrorHandler;
import com.orange.vode.fr.vode.image.InformationManager;
import com.orange.vode.fr.vode.model.Asset;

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
		initialized = true;
		// the information pages and the cast's first-launch delay are kept in the SDK's store
		InformationManager.init(this);
	}

	/** Without a licence the SDK stays off: its calls then throw IllegalStateException. */
	@Override
	public void onLicenseError(int errorCode) {
		Log.e(TAG, "no valid HSS licence, error " + errorCode);
	}

	// ---- app statics the screens and the config read ----

	/** The receiver app the cast manager plays media in. */
	public static final String CAST_RECEIVER_APP_ID = "VODE";

	/** Minimal version, message and store link of a forced update, from config.json. */
	public static String ANDROIDFORCEUPDATE = null;
	public static String ANDROIDFORCEUPDATEMESSAGE = null;
	public static String ANDROIDFORCEUPDATEMESSAGE_DB = null;
	public static String ANDROIDFORCEUPDATELINK = null;
	/** True when the installed version is older than ANDROIDFORCEUPDATE. */
	public static boolean FORCE_UPDATE = false;
	/** config.json asks for the downloaded videos to be deleted. */
	public static boolean DELETE_LOCAL_MEDIA = false;
	/** True while the local player is on screen. */
	public static boolean playerShown = false;

	/** Set once the streaming SDK has started with a valid licence. */
	private boolean initialized = false;

	/** A tablet: the smallest screen side is at least 600dp. */
	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/** isTablet under its other name. */
	public static boolean a(Context context) {
		return isTablet(context);
	}

	public static boolean isSmartphone(Context context) {
		return !isTablet(context);
	}

	/** isSmartphone under its other name. */
	public static boolean c(Context context) {
		return isSmartphone(context);
	}

	/** A TV device (its UI mode is television). */
	public static boolean isNewTv(Context context) {
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
				== Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/** The app drives the dongle itself (OrangeCastService), not through the cast library's own routes. */
	public static boolean isCustomCastMode() {
		return true;
	}

	/** In custom cast mode the screens turn the volume keys into cast volume steps themselves. */
	public static boolean handlesVolumeKeys() {
		return isCustomCastMode();
	}

	/** Phones and tablets have hardware volume keys, so the player hides its volume menu. */
	public static boolean hasVolumeKeys() {
		return true;
	}

	/** A terminal can be registered only once the streaming SDK runs, since it gives the device id. */
	public static boolean supportsTerminalRegistration(Application application) {
		return application instanceof VODE && ((VODE) application).initialized;
	}

	/** The label a long press on a catalogue item shows: its name. */
	public static String getItemLabel(Asset item) {
		return item == null ? "" : item.getDisplayName();
	}

	/**
	 * Compares dotted versions number by number ("1.10" is after "1.9"); a missing or unreadable
	 * part counts as 0. Negative when v1 is before v2.
	 */
	public static int compareVersions(String v1, String v2) {
		String[] a = v1 == null ? new String[0] : v1.split("\\.");
		String[] b = v2 == null ? new String[0] : v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int diff = Integer.compare(versionPart(a, i), versionPart(b, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int index) {
		try {
			return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

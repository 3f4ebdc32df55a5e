package com.cytavex.hss;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.key.LgyKeyTool;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * 
 * This is a singleton instanciated at {@link HSSAgent#initialize(Context, DownloadConfig, com.cytavex.hss.handler.ErrorHandler, byte[])}. The initialize method will set
 * up all internal components.
 *
 */
public class HSSAgent
{

	//*********************************************************************************************
	//===							Class variables												===
	//*********************************************************************************************
	
	/** Current HSSAgent instance */
	static HSSAgent instance = null;

	/** Stores the last error code set during initialization */
	private static int errorCode = 0;

	/** Whether or not debug is allowed */
	static boolean allowed = false;

	static {
		String[][] testValues = new String[][] {{"test", "2"}};
		try {
			System.loadLibrary("lgykeytool");
			System.loadLibrary("lgys");
			System.loadLibrary("lgyhss");
		} catch (Exception e) {
		}
	}

	
	//*********************************************************************************************
	//===							Class methods												===
	//*********************************************************************************************
	
	/**
	 * Gets an instance of this class, if it has already been initialized. Returns null otherwise.
	 * 
	 * @return The currently instantiated HSSAgent instance.
	 */
	public static HSSAgent getInstance() {
		// This stays null until initialize succeeds, and a failed initialize leaves it null.
		return instance;
	}

	
	/**
	 * Loads the key data and initializes the singleton and all related components.
	 * 
	 * @return true if the HSSAgent has been correctly initialized, false otherwise
	 */
	public static boolean initialize(Context context, DownloadConfig config, com.cytavex.hss.handler.ErrorHandler handler, byte[] key_data) {
		
		// Only the first successful call builds the agent. Later calls return true and ignore
		// their arguments. After a failure, instance stays null, so the next call tries again.
		if (null == instance) {
			try {
				// A null key_data makes the ByteArrayInputStream constructor throw
				// NullPointerException, which is caught below and reported as failure.
				LgyKeyTool.importKey(context, new ByteArrayInputStream(key_data));
				instance = new HSSAgent(context, config, handler);
			} catch (Exception e) {
				// This keeps a more specific code already set by the constructor (4, 5 or a
				// check_context result). Only otherwise is -1 recorded.
				if (errorCode == 0)
					errorCode = -1;
				e.printStackTrace();
				return false;
			}
		}
	
		return true;
	}

	/**
	 * Gets the active {@link HSSDownloadManager} if any. Throws an IllegalStateException otherwise.
	 * 
	 * @return The {@link HSSDownloadManager} singleton
	 */
	public static HSSDownloadManager getDownloadManager() {

		// This throws IllegalStateException until initialize succeeds. The monitor is checked even
		// though only HSSDownloadManager's instance is returned.
		if (null == HSSAgent.instance || null == NetworkStateMonitor.getInstance())
			throw new IllegalStateException();
		return HSSDownloadManager.getInstance();
	}
	
	/**
	 * Gets the active {@link NetworkStateMonitor} if any. Throws an IllegalStateException otherwise.
	 * 
	 * @return A singleton of the {@link NetworkStateMonitor}
	 */
	public static NetworkStateMonitor getConfig() {

		if (null == HSSAgent.instance || null == NetworkStateMonitor.getInstance())
			throw new IllegalStateException();
		return NetworkStateMonitor.getInstance();
	}

	/**
	 * Gets the current time from the {@link ServerClock}.
	 * 
	 * @return The current time.
	 */
	public static long getTime() {
		// Only the agent and the monitor are checked. ServerClock.init runs earlier in the same
		// constructor than the monitor setup.
		if (instance == null || NetworkStateMonitor.getInstance() == null)
			throw new IllegalStateException();
		
		return ServerClock.getInstance().getTime2();
	}

	/**
	 * Returns the device id hash held by the {@link HSSAuthentManager}.
	 * 
	 * @return The session hash.
	 */
	public static String getSessionId() {
		// This check is gated on HSSAuthentManager, not on the network monitor.
		if (instance == null || HSSAuthentManager.getInstance() == null)
			throw new IllegalStateException();

		return HSSAuthentManager.getInstance().getDeviceIdHash();
	}
	
	/**
	 * Returns the current base HSS version string.
	 * 
	 * @return A string representing the current HSS version.
	 */
	public static String getVersionString()
	{
		// A null or empty native version falls back to the built-in version string. With version V
		// and client C, the result reads "HSS V for C".
		if (!TextUtils.isEmpty(client_version())) {
			return String.format("HSS %s for %s", client_version(), client());
		} else {
			return String.format("HSS %s for %s", "4.8.18", client());
		}
	}
	

	//*********************************************************************************************
	//===							Native methods												===
	//*********************************************************************************************
	
	/**
	 * Checks the license against the package name and device model.
	 * 
	 * @param packageName The name of the package
	 * @param model	Model of the device
	 * @return 0 if the checks are successful, an error code otherwise
	 */
	private static native int check_context(String packageName, String model);
	
	/**
	 * Returns a string with the client identification
	 */
	private static native String client();
	private static native String client_version();

	/**
	 * Returns true if local certificates should be used.
	 * 
	 * @return True if local certificates should be used, false otherwise
	 */
	private static native boolean local_certificates();
	private static native boolean is_tv_output_allowed();
	private static native boolean is_root_allowed();
	private static native String  hss_service_id();
	private static native String hss_url();
	private static native boolean is_marlin_allowed();
	private static native boolean is_playready_allowed();
	private static native boolean is_verimatrix_allowed();

	private static native int fingerprint_frequency();
	private static native boolean fingerprint_mandatory();
	private static native int fingerprint_tolerance();
	private static native int stats_level();

	
	//*********************************************************************************************
	//===							Instance methods											===
	//*********************************************************************************************

	/** Android context */
	private Context context;

	/** Handler for DRM operations */
	protected KeyedDecoder drmHandler;

	/** Configuration parameters */
	protected DownloadConfig params;

	/** Listener for security errors */
	protected com.cytavex.hss.handler.ErrorHandler securityHandler;

	
	/**
	 * Instantiates a new HSSAgent object and all its internal components.
	 * 
	 * @param context Context that will be used by all instanciated components during their lifetime.
	 * @param params DownloadConfig specifying the parameters.
	 * @param handler Handler that will receive security errors.
	 * @throws IllegalArgumentException If the context, the params or the handler is null.
	 * @throws IllegalStateException	If no valid license is found.
	 */
	private HSSAgent(Context context, DownloadConfig params, com.cytavex.hss.handler.ErrorHandler handler) {

		Log.i("HSSAgent", "HSS version 4.8.18");
		Log.i("HSSAgent", "built on 20150911-140936 (873b24f)");

		this.params = params;
		this.securityHandler = handler;

		// Every argument failure sets errorCode 4 before throwing, so initialize then reports 4
		// rather than -1.
		if (null == context) {
			errorCode = 4;
			throw new IllegalArgumentException("Context must not be null");
		}
		if (null == this.params) {
			errorCode = 4;
			throw new IllegalArgumentException("A HSSParams instance must be provided");
		}
		if (SecurityChecks.hasDebugSignature(context)) {
			allowed = this.params.wifiOnly;
		} else {
			allowed = false;
		}

		if (null == this.securityHandler) {
			errorCode = 4;
			throw new IllegalArgumentException("A HSSSecurityHandler instance must be provided");
		}
		// Only the application context is kept and handed to the components below, so no Activity
		// is held by the agent.
		this.context = context.getApplicationContext();

		// A nonzero result becomes the error code itself, which onLicenseError receives through
		// initialize.
		int result = check_context(this.context.getPackageName(), Build.MODEL);
		if (result != 0) {
			errorCode = result;
			throw new IllegalStateException("No valid license found");
		}

		// For a files directory F, the directory is F + separator + "hss", so on Android it is
		// F/hss.
		String cmDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "hss";

		try {
			CryptoManager.init(this.context, cmDir);

		} catch (Exception e) {
			errorCode = 5;
			e.printStackTrace();
			Log.e("HSSAgent", "Could not initialize CryptoManager");
		}

		Downloader.init(this.context, this.params.retryCount);
		Downloader.getInstance().setStorageDirectories(new StorageDirectories(3));

		// Later components are handed this agent. Keep each init ahead of any component that reads
		// its instance.
		ServerClock.init();
		NetworkStateMonitor.initialize(this.context);
		StatsManager.init(this.context, this);
		HSSAuthentManager.init(this.context, this);
		SecurityManager.init(this.context, this);
		HssRequestManager.init(this);
		HSSLibraryManager.init(this, this.params);
		LgyDRMHandler.init(this.context);
		// This is read only after LgyDRMHandler.init above.
		this.drmHandler = LgyDRMHandler.getInstance();
		HSSDownloadManager.initialize(this.context, this);

		// Register receiver for data connection change event
		try {
			// A failed registration is ignored. The agent still counts as initialized, but it gets
			// no connectivity change events from this receiver.
			this.context.registerReceiver(ConnectionChangeReceiver.getInstance(),
						      new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		} catch (Exception e) {}
	}

	/**
	 * Returns true if {@link SecurityChecks#isSuperuserPresent(Context)} or the native check reports a positive result.
	 * 
	 * @return The combined result of both checks.
	 */
	public static boolean isEnvironmentSafe()
	{
		// This throws until initialize succeeds.
		if (instance == null)
			throw new IllegalStateException();

		return SecurityChecks.isSuperuserPresent(instance.context) || CUtils.nCR() == true;
	}
	
	/**
	 * Gets the HSS server URL defined in the configuration.
	 * 
	 * @return Server URL as a string
	 */
	static String getUrl() {
		// This getter and the static ones below read the native configuration without checking
		// instance, so they work before initialize has run.
		return hss_url();
	}

	/**
	 * Gets the HSS Service ID defined in the configuration.
	 * 
	 * @return The service id as a string
	 */
	static String getServiceId() {
		return hss_service_id();
	}

	/**
	 * Returns whether or not root is allowed by the native configuration.
	 * 
	 * @return True if root is allowed, false otherwise.
	 */
	static boolean isRootPermitted() {
		return is_root_allowed();
	}

	static int getFingerprintFrequency() {
		return fingerprint_frequency();
	}

	static int getFingerprintTolerance() {
		return fingerprint_tolerance();
	}

	/**
	 * Returns whether or not the fingerprint is mandatory.
	 */
	static boolean isFingerprintMandatory() {
		return fingerprint_mandatory();
	}

	/**
	 * Get the level of the stats allowed
	 */
	static int getStatsLevel() {
		return stats_level();
	}

	/**
	 * Returns whether or not local certificates should be used
	 * 
	 * @return True if local certificates should be used, false otherwise
	 */
	static boolean hasLocalCertificates() {
		return local_certificates();
	}

	/**
	 * Returns whether or not TV output is allowed by the native configuration
	 * 
	 * @return True if TV output is allowed, false otherwise 
	 */
	static boolean isTvOutputPermitted() {
		return is_tv_output_allowed();
	}
	
	/**
	 * Returns the current Android context
	 */
	final Context getContext() {
		return context;
	}
	
	/**
	 * Returns the DRM handler
	 */
	final KeyedDecoder getDrmHandler() {
		return this.drmHandler;
	}

	/**
	 * Returns the security handler
	 */
	final com.cytavex.hss.handler.ErrorHandler getSecurityHandler() {
		return securityHandler;
	}

	/**
	 * Getter for the HSS config parameters
	 */
	public DownloadConfig getParams() {
		return this.params;
	}

	/**
	 * Returns whether or not root is allowed, taken from the {@link SecurityManager} if present,
	 * else from the native configuration
	 */
	public boolean isRootAllowed() {
		// The SecurityManager value takes precedence once it exists. Before SecurityManager.init
		// has run, the native default is used.
		boolean result = false;
		SecurityManager sm = SecurityManager.getInstance();
		if (null != sm) {
			result = sm.isRootAllowed();
		} else {
			result = is_root_allowed();
		}
		return result;
	}

	/**
	 * Returns whether or not TV output is allowed, taken from the {@link SecurityManager} if present,
	 * else from the native configuration
	 */
	public boolean isTvOutputEnabled() {
		// This uses the same precedence as isRootAllowed.
		boolean result = false;
		SecurityManager sm = SecurityManager.getInstance();
		if (null != sm) {
			result = sm.isTvAllowed();
		} else {
			result = is_tv_output_allowed();
		}
		return result;
	}

	/**
	 * Replies whether Marlin DRM is allowed
	 */
	public boolean isMarlinAllowed() {
		return is_marlin_allowed();
	}
	
	/**
	 * Replies whether PlayReady DRM is allowed
	 */
	public boolean isPlayReadyAllowed() {
		return is_playready_allowed();
	}
	
	/**
	 * Replies whether Verimatrix is allowed
	 */
	public boolean isVerimatrixAllowed() {
		return is_verimatrix_allowed();
	}

	/**
	 * Returns the stored error code
	 */
	public static int getErrorCode()
	{
		// The value is 0 until a failure. It is never reset in this class, so a later successful
		// initialize can still leave an earlier code here.
		return errorCode;
	}
}

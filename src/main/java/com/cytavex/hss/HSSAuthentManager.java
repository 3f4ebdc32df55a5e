package com.cytavex.hss;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.cytavex.hss.exceptions.DownloadException;
import com.cytavex.hss.utils.Base64Utils;
import com.cytavex.player.CpuInfo;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class HSSAuthentManager {
	protected static HSSAuthentManager instance = null;
	/**
	 * Null until init has run.
	 */
	static HSSAuthentManager getInstance() {return instance;}
	
	private Context appContext = null;
	
	private int deviceState = DEV_UNKNOWN;
		
	protected HSSAgent agent;
	
	protected PrefFile prefs = null;
	protected StatsManager networkConfig = null;

	private WifiManager wifiManager = null;
	
	private int screenLongSide;
	private int screenShortSide;
	private boolean isSecureDevice = false;

	private Handler handler = new Handler();
	private CpuInfo deviceInfo = new CpuInfo();
	
	private boolean prefsLoaded = false;
	
	private HSSAuthentManager(Context context, HSSAgent agent) {
		this.appContext = context.getApplicationContext();
		this.agent = agent;
		
		CryptoManager cmgr = CryptoManager.getInstance();
		
		if(cmgr == null) {
			prefs = new PrefFile();
		} else {
			try {
				// stays false when both the main and the backup files are corrupted
				boolean loaded = true;
				if(cmgr.hasEntry("HSSAuthenticationPreferences")) {
					// first try, load preferences
					try {
						prefs = new PrefFile(cmgr.loadData("HSSAuthenticationPreferences", false));
					} catch(Exception e) {
						e.printStackTrace();
						// if we encountered an error, try to load the backup file
						try {
							prefs = new PrefFile(cmgr.loadData("HSSAuthenticationPreferences", true));
						} catch(Exception e2) {
							e2.printStackTrace();
							// log that preferences have been corrupted
							if(SecurityManager.getInstance() != null)
								SecurityManager.getInstance().logEvent(3, "Preferences of HSSAuthentManager have been corrupted");
							
							// if the backup file is also corrupted, create a new prefs
							prefs = new PrefFile();
							loaded = false;
						}
					}
				} else {
					prefs = new PrefFile();
				}
				// preferences are only saved once they have been loaded
				if(loaded) {
					// prefsLoaded is read under this lock in the other methods.
					synchronized (this) {
						prefsLoaded = true;
					}
				}
			} catch(Exception e) {
				prefs = new PrefFile();
				// log that preferences have been corrupted
				if(SecurityManager.getInstance() != null)
					SecurityManager.getInstance().logEvent(3, "Preferences of HSSAuthentManager have been corrupted");	
			}
		}

		networkConfig = StatsManager.getInstance();
				
		wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		// Returns at once unless prefs were loaded above.
		updateDeviceId();
				
		context.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) 
		{
			// Ordered by size so the value does not depend on orientation, e.g. 1080x1920 in
			// portrait still gives 1920x1080.
			screenLongSide = Math.max(display.getWidth(), display.getHeight());
			screenShortSide = Math.min(display.getWidth(), display.getHeight());
		}
		
		// True when a superuser is detected or CUtils.nCR() returns true.
		isSecureDevice = SecurityChecks.isSuperuserPresent(context ) || CUtils.nCR();
	}
	
	/**
	 * Only the first call creates the manager; later calls ignore their arguments.
	 */
	static void init(Context ctx, HSSAgent agent) {
		if(instance == null) {
			instance = new HSSAuthentManager(ctx, agent);
		}
	}
		
	// encrypted application id
	private static native String aid_crypted();

	// signature key to compute authentication signature
	private static native String sig_crypted();
	
	// used for encryption and signature
	private static native String iv_crypted();
	private static native String key_crypted();

	static String getAppId()	{
		return decryptString(aid_crypted());
	}
	
	private static String decryptString(String encrypted) {
		String k2 = "A75F32BBCD08275928305024EA1272478249283848285091092849831502073019753";
		String i2 = "BCDE183712304ADE26019185A6A6A7B7E6DCEF3204274";

		byte[] keyBuffer = CUtils.hexToBytes(k2);
		byte[] ivBuffer = CUtils.hexToBytes(i2);
		
		// Only the first 16 bytes of each hex constant are used. The rest of each buffer is
		// ignored.
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		
		System.arraycopy(keyBuffer, 0, key, 0, 16);
		System.arraycopy(ivBuffer, 0, iv, 0, 16);
		
		byte[] result = CUtils.nDBCTR(iv, key, Base64Utils.decode(encrypted));

		return new String(result);
	}
		
	/**
	 * Only the first 16 bytes (32 hex characters) of the decrypted IV plus identity are used. The
	 * identity matters only where the decrypted IV is shorter than that.
	 */
	static byte[] aesCtrTransform(byte[] buffer, String identity) {			
		String k2 = key_crypted();
		String i2 = iv_crypted();
		k2 = decryptString(k2);

		// use decrypted key
		byte[] key = Base64Utils.decode(k2);
				
		i2 = decryptString(i2);
		i2 += identity;

		// use decrypted iv
		byte[] ivBuffer = CUtils.hexToBytes(i2);
		
		byte[] iv = new byte[16];
		System.arraycopy(ivBuffer, 0, iv, 0, 16);
		
		return CUtils.nDBCTR(key, iv, buffer);
	}
	
	/**
	 * Returns null when the device is not ready. The parts are joined without separators.
	 */
	synchronized String computeSignature(String timestamp)
	{
		String signature = null;
		try {
			String iv = decryptString(iv_crypted());
			String nonce = prefs.getValueString("Nonce");
			String deviceId = getDeviceId();
			
			signature = String.format("%s%s%s%s", iv, nonce, timestamp, deviceId);
			signature = CUtils.digest(signature);
		} catch (DownloadException e) {
			e.printStackTrace();
		}			
				
		return signature;
	}
	
	/**
	 * Unix time in seconds, taken from the server clock when one exists.
	 */
	static String getTimestamp() {
		return ServerClock.getInstance() == null ? String.valueOf(System.currentTimeMillis()/1000) : String.valueOf(ServerClock.getInstance().getTime2()/1000);
	}
			
	/**
	 * Returns "" if writing fails. With null data, only the salted key is hashed.
	 */
	static String sha1Digest(String tid, byte[] data) {
		String iv = decryptString(sig_crypted());
		iv += tid; // salt the iv with the tid
		
		// add sig key and data buffer, and output the hash of it
		ByteArrayOutputStream os = new ByteArrayOutputStream(iv.length() + (data != null ? data.length : 0));
		String result = "";
		
		try {
			os.write(iv.getBytes());
			if(data != null) {
				os.write(data);
			}
			
			result = CUtils.hash(os.toByteArray(), "SHA1");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
		
	/**
	 * Does nothing until prefs loaded, so an empty PrefFile made after a failed load never
	 * overwrites the stored main or backup data.
	 */
	private void savePrefs() {
		synchronized (this) {
			if(!prefsLoaded)
				return;
		}
		
		if(CryptoManager.getInstance() != null) {
			if(!CryptoManager.getInstance().storeData(prefs.toBytes(), "HSSAuthenticationPreferences"))
				HSSLogger.error("HSSAuthentManager", "Could not save preferences");
		}
	}

	/**
	 * Before prefs are loaded the value is kept in memory only.
	 */
	void setNonce(String nonce)	{
		prefs.putString("Nonce", nonce);
		savePrefs();
	}

	void setIdentity(String identity)	{
		prefs.putString("I", identity);
		savePrefs();
	}

	void clearNonce() {
		synchronized(this) {
			if(!prefsLoaded)
				return;
		}
		prefs.remove("Nonce");
		savePrefs();
	}
	
	boolean hasNonce() {
		synchronized(this) {
			if(!prefsLoaded)
				return false;
		}
		return prefs.has("Nonce");
	}
	
	String getUserAgent() {
		String clientInfo = deviceInfo.toString();
		// Fields are joined with '/', ending in e.g. ".../1920x1080/false".
		String userAgent = Build.MANUFACTURER + "/" + Build.MODEL + "/" + "Android" + "/" + Build.VERSION.RELEASE + "/" + Build.VERSION.INCREMENTAL + "/" + clientInfo + "/" + screenLongSide + "x" + screenShortSide + "/" + isSecureDevice;
		return userAgent;
	}
	
	
		
	String getDeviceId() throws DownloadException {
		if(deviceState == DEV_OK || deviceState == DEV_NO_WIFI)
			return prefs.getValueString("deviceId");
		else {
			throw new DownloadException();
		}
	}
	
	
	/**
	 * Uses the deviceId and the signature key to create a signature.
	 * @return The digest of the signature key and the deviceId, as a BASE64 string.
	 * @throws DownloadException If the device is not in a usable state
	 */
	synchronized String getSignedDeviceId() throws DownloadException {
		if(deviceState == DEV_OK || deviceState == DEV_NO_WIFI) {
			return Base64Utils.encode(CUtils.digest(decryptString(sig_crypted()) + getDeviceId()));
		} else {
			throw new DownloadException();
		}
	}
	
	/**
	 * Creates a hash using the deviceId.
	 * 
	 * @return A Base64 encoded string corresponding to a hash of the deviceId
	 */
	synchronized String getDeviceIdHash() {
		return Base64Utils.encode(CUtils.digest(decryptString(sig_crypted()) + prefs.getValueString("deviceId")));
	}

	
	synchronized boolean isDeviceReady() {
		return deviceState == DEV_OK || deviceState == DEV_NO_WIFI;
	}
	
	
	/**
	 * Only DEV_OK and DEV_NO_WIFI count as ready.
	 */
	final static int DEV_OK = 0;
	final static int	DEV_NO_WIFI = 1;
	final static int	DEV_UNKNOWN = 3;
	final static int	DEV_MODIFIED = 5;
	
	synchronized void updateDeviceId() {
		synchronized (this) {
			if(!prefsLoaded)
				return;
		}
		// Starts as OK, and every branch below can only downgrade it. It stays unchanged,
		// DEV_UNKNOWN at start, while prefs are not loaded.
		deviceState = DEV_OK;		
		String identifier = null;
		boolean usingAndroidId = false;
		String oldDeviceId = prefs.getValueString("deviceId");
		String oldAndroidId = prefs.getValueString("ANDROID_ID");
		String newAndroidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(newAndroidId == null) // some systems have this field in System..
			newAndroidId = Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// A stored Android ID that differs from the current one marks the device as modified, and
		// the new value is then not stored.
		if(oldAndroidId != null && !newAndroidId.equals(oldAndroidId)) {
			deviceState = DEV_MODIFIED;
		} else {
			prefs.putString("ANDROID_ID", newAndroidId);
			
			boolean hasEthernet = FileUtils.exists2("/sys/class/net/eth0/address");
			boolean hasWifi = true;
			HSSLogger.debug("HSSAuthentManager", "device has wifi: " + hasWifi + " and ethernet: " + hasEthernet + ", old device id: " + oldDeviceId);

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if((wifiInfo != null && wifiInfo.getMacAddress() != null) || oldDeviceId != null) {
				if(wifiInfo != null && wifiInfo.getMacAddress() != null) { 
					try {
						// use the hardware mac address if possible,
						// the Android Id is used as fallback
						if(oldDeviceId != null && !oldDeviceId.contains(":")) {
							throw new IOException("force use of Android ID");
						}
						byte[] deviceBuf = FileUtils.readFile("/sys/class/net/wlan0/address");
						identifier = new String(deviceBuf);
						identifier = identifier.trim();
					} catch (IOException e2) {
						HSSLogger.warn("HSSAuthentManager", "mac address unavailable, using Android ID");
						identifier = newAndroidId;
						usingAndroidId = true;
					}
					
					if(identifier != null)
						identifier = identifier.toUpperCase();
					HSSLogger.debug("HSSAuthentManager", "device ID: " + identifier);
					if (oldDeviceId == null || identifier.equals(oldDeviceId)) {
						if(oldDeviceId == null) {
							prefs.putString("deviceId", identifier);
						}
					} else {
						HSSLogger.warn("HSSAuthentManager", "device ID changed !!");
						// we have detected a change of the device id
						if(!usingAndroidId && (oldDeviceId.contains(":") || !identifier.contains(":"))) {
							// if we haven't used Android ID but a change has been detected, raise the alert
							deviceState = DEV_MODIFIED;
						} else {
							// if we have used the Android ID as the device id, do nothing (if it changes, it's a whole other thing)
							// if the old deviceId was an Android ID and the new one is a mac, 
							// the old Android id was the fallback, but we may have the mac now, just use it
							// no alert is raised, but the device id is modified
						}
					}
				} else {
					deviceState = DEV_NO_WIFI;
				}
			} else {
				// Wi-Fi is switched on just to read the MAC address and switched off afterwards
				// if it was off before. The loop can block this thread for about 20 seconds.
				boolean wasWifiEnabled = wifiManager.isWifiEnabled();
				wifiManager.setWifiEnabled(true);

				for (int i = 0; i < 20; ++i) {
					if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
						break;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				try {
					byte[] deviceBuf = FileUtils.readFile("/sys/class/net/wlan0/address");
					identifier = new String(deviceBuf);
					identifier = identifier.trim();
				} catch (IOException e2) {
					HSSLogger.warn("HSSAuthentManager", "mac address unavailable, using Android ID");
					identifier = newAndroidId;
				}

				if ((wifiManager.getConnectionInfo() != null) && (identifier != null)) {
					HSSLogger.debug("HSSAuthentManager", "device ID: " + identifier);
					
					if(identifier != null)
						identifier = identifier.toUpperCase();
					prefs.putString("deviceId", identifier);
				} else {
					deviceState = DEV_UNKNOWN;
				}
				
				// disable wifi again
				if(!wasWifiEnabled)
					wifiManager.setWifiEnabled(false);
			}

			// Ethernet is tried only when the Wi-Fi path left the state unknown.
			if ((deviceState == DEV_UNKNOWN) && (hasEthernet)) {
				HSSLogger.warn("HSSAuthentManager", "using an ethernet connection !");
				// the Android ID is kept if the ethernet address cannot be read
				identifier = newAndroidId;
				try {
					byte[] deviceBuf = FileUtils.readFile("/sys/class/net/eth0/address");
					identifier = new String(deviceBuf);
					identifier = identifier.trim();
				} catch (IOException e) {
				}
				
				HSSLogger.warn("HSSAuthentManager", "ethernet mac address : " + identifier);

				// The identifier can be null here only if the Android ID was null and eth0 could
				// not be read.
				if ((identifier == null) && (oldDeviceId == null))
					deviceState = DEV_UNKNOWN;
				else if (identifier == null) {
					deviceState = DEV_NO_WIFI;
				} else {
					if(identifier != null)
						identifier = identifier.toUpperCase();
					
					deviceState = DEV_OK;
					if((oldDeviceId == null) || (identifier.equals(oldDeviceId))) {
						if(oldDeviceId == null) {
							prefs.putString("deviceId", identifier);
						}
					} else {
						HSSLogger.warn("HSSAuthentManager", "device ID changed !!");
						deviceState = DEV_MODIFIED;						
					}
				}
			}

			if (deviceState == DEV_MODIFIED) {
				// notify the change after a delay
				handler.postDelayed(new ChangedEventTask(this), 2000);
			}
			
			// save prefs
			savePrefs();
		}
	}
}

/*
 * Tracks the device's active network and holds wifi and wake locks while downloads run.
 * detectNetworkType maps Android connectivity and telephony state to the NETWORK_* codes, which
 * DownloadConstraints tests against its bearer bits. As a ChunkListener it also waits for the
 * reply to the request in pendingRequestId. A reply that arrives on the same network (and, on
 * wifi, the same BSSID) is parsed as XML by NetworkAuthHandler, and the authorized or refused
 * answer is cached per BSSID or per network type. Registered NetworkChangeListeners then get
 * status 0 (authorized), 2 (refused) or 1 (no answer). The instance exists only after initialize.
 */
package com.cytavex.hss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.cytavex.hss.error.ErrorInfo;
import com.cytavex.hss.parser.NetworkAuthHandler;
import com.cytavex.hss.listener.ChunkListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NetworkStateMonitor implements ChunkListener
{
	
	/**
	 * Network types.
	 */
	static final int NETWORK_OFFLINE = 0;
	static final int NETWORK_GPRS = 1;
	static final int NETWORK_EDGE = 2;
	static final int NETWORK_3G = 3;
	static final int NETWORK_LTE = 4;
	static final int NETWORK_CDMA = 5;
	/**
	 * UNKNOWN is 10 and sits outside the 0 to 9 run. It covers a connected network whose type is
	 * not mapped.
	 */
	static final int NETWORK_UNKNOWN = 10;
	static final int NETWORK_WIFI = 6;
	static final int NETWORK_WIMAX = 7;
	static final int NETWORK_ETHERNET = 8;
	static final int NETWORK_BLUETOOTH = 9;
	
	/**
	 * Singleton instance.
	 */
	public static NetworkStateMonitor instance = null;

	/**
	 * Application context.
	 */
	private Context context = null;
	
	/**
	 * Network connectivity manager service
	 */
	private ConnectivityManager connectivityManager = null;
	
	private WifiManager wifiManager = null;
	private TelephonyManager telephonyManager = null;
	private PowerManager powerManager = null;
	
	private WifiManager.WifiLock wifiLock = null;
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * Cached answers hold 0 for authorized and 2 for refused: per network type here, per wifi
	 * BSSID in resultsByBssid.
	 */
	private HashMap resultsByNetwork = new HashMap();
	private HashMap resultsByBssid = new HashMap();
	
	private RequestBuilder scheduler = null;
	
	/**
	 * Guarded by synchronizing on the set itself; notifyListeners copies it under that lock.
	 */
	private Set listeners = new HashSet();
	
	/**
	 * -1 means no request is pending. Callbacks for any other id are ignored.
	 */
	private int pendingRequestId = -1;
	
	/**
	 * The network and BSSID stored here are compared with the live ones when a reply arrives, and
	 * they are passed to listeners.
	 */
	private int currentNetworkType = -1;
	private String currentBssid = null;
	
	private NetworkStateMonitor(Context ctxt) {
			
		this.context = ctxt.getApplicationContext();
		this.connectivityManager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.powerManager = (PowerManager)ctxt.getSystemService(Context.POWER_SERVICE);
		this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		
		this.scheduler = new RequestBuilder();
	}
	
	/**
	 * Returns null until initialize has run.
	 */
	static synchronized NetworkStateMonitor getInstance() {
		return instance;
	}
	
	private void notifyListeners(int status) {
		ArrayList list = null;
		synchronized (this.listeners) {
			// Listeners are called on a copy and outside the lock, so a callback can add or remove
			// listeners without upsetting the iteration.
			list = new ArrayList(this.listeners);
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			NetworkChangeListener l = (NetworkChangeListener)it.next();
			l.onNetworkChanged(currentNetworkType, currentBssid, status);
		}
	}
	
	/**
	 * Initialize the state monitor.
	 * @param applicationContext
	 */
	static void initialize(Context applicationContext)
	{
		// Only the first call creates the instance; later contexts are ignored.
		if (instance == null) {
			instance = new NetworkStateMonitor(applicationContext);
		}
	}
	
	/**
	 * Get current network bssid. Return null if not connected to wifi.
	 * @return
	 */
	private String getCurrentBssid() {
		// Returns null when there is no connection info or no BSSID, e.g. off wifi.
		if (this.wifiManager.getConnectionInfo() == null
				|| this.wifiManager.getConnectionInfo().getBSSID() == null) {
			return null;
		} else {
			return String.valueOf(this.wifiManager.getConnectionInfo().getBSSID());
		}

	}

	@Override
	public void onPartReceived(int requestId, ErrorInfo error) {
		// Any error for the pending request ends the wait with status 1, whatever the ErrorInfo
		// holds.
		if (this.pendingRequestId == requestId) {
			this.pendingRequestId = -1;
			HssRequestManager.getInstance().removeListener(this);
			
			notifyListeners(1);
		}
		
	}

	@Override
	public void onDataReceived(int requestId, byte[] data, String redirectUrl) {
		// A reply that arrives after the network type or the wifi BSSID has changed is ignored,
		// and the request stays pending.
		if (this.pendingRequestId == requestId && currentNetworkType == getNetworkType()) {
			// otherwise do nothing, wait for another notification
			if (currentNetworkType != NetworkStateMonitor.NETWORK_WIFI 
				|| this.currentBssid.equals(getCurrentBssid())) {
				// do parsing
				SAXParserFactory spf = SAXParserFactory.newInstance();
				try {
					// Turning off external entities keeps the parser from fetching outside
					// content. A parser that rejects these features is still used.
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// parser does not support these features
				}
				try {
					SAXParser saxParser = spf.newSAXParser();
					NetworkAuthHandler handler = new NetworkAuthHandler();
					saxParser.parse(new ByteArrayInputStream(data),handler);
					// null means the handler found no decision. Nothing is cached then, and
					// listeners get status 1.
					Boolean b = handler.getAuthorized();
					if (b != null) {
						if (currentNetworkType == NetworkStateMonitor.NETWORK_WIFI) {
							this.resultsByBssid.put(this.currentBssid, b ? 0 : 2);
						} else {
							this.resultsByNetwork.put(currentNetworkType, b ? 0 : 2);
						}
						
						HssRequestManager.getInstance().removeListener(this);
						pendingRequestId = -1;
						// true maps to status 0 and false to 2, the same codes that were just
						// cached.
						notifyListeners(!b ? 2 : 0);
					} else {	
						HssRequestManager.getInstance().removeListener(this);
						pendingRequestId = -1;
						notifyListeners(1);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure also clears the pending request and reports status 1.
					pendingRequestId = -1;
					HssRequestManager.getInstance().removeListener(this);
					
					//On error notify !
					notifyListeners(1);
				}
			}
		}
	}
	
	/**
	 * Queries the system on every call; nothing is cached.
	 */
	public int getNetworkType() {
		return detectNetworkType();
	}
	
	final int detectNetworkType() {
		int result = NETWORK_UNKNOWN;
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network, or one not connected, gives OFFLINE. A connected network of an
		// unlisted type stays UNKNOWN.
		if (info != null && info.isConnected()) {
			
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				//we have a bssid !
				result = NETWORK_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_WIMAX) {
				result = NETWORK_WIMAX;
			} else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
				result = NETWORK_ETHERNET;
			} else if (info.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
				result = NETWORK_BLUETOOTH;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				//use telephony service to get network type
				switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        result = NetworkStateMonitor.NETWORK_GPRS;
                        break;
                	case TelephonyManager.NETWORK_TYPE_EDGE:
                		result = NetworkStateMonitor.NETWORK_EDGE;
                		break;
                	case TelephonyManager.NETWORK_TYPE_UMTS:
                	case TelephonyManager.NETWORK_TYPE_HSDPA:
                	case TelephonyManager.NETWORK_TYPE_HSUPA:
                	case TelephonyManager.NETWORK_TYPE_HSPA:
                	case TelephonyManager.NETWORK_TYPE_HSPAP:
                		result = NetworkStateMonitor.NETWORK_3G;
                		break;
                	case TelephonyManager.NETWORK_TYPE_CDMA:
                		result = NetworkStateMonitor.NETWORK_CDMA;
                		break;
                	case TelephonyManager.NETWORK_TYPE_LTE:
                		result = NetworkStateMonitor.NETWORK_LTE;
                		break;
					
                    default:
                        result = NETWORK_UNKNOWN;            
				}
			}
		} else {
			result = NETWORK_OFFLINE;
		}		
		return result;
		
	}
	
	/**
	 * Gives the same answer as detectNetworkType() != NETWORK_OFFLINE without reading the
	 * telephony state.
	 */
	public boolean isConnected() {
		NetworkInfo nwinfo = connectivityManager.getActiveNetworkInfo();
		if (nwinfo != null && nwinfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	final void acquireLocks() {
		// Both locks are created together on first use. The high-performance wifi mode is used on
		// HONEYCOMB_MR1 and later.
		if (wifiLock == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, context.getPackageName());
			} else {
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, context.getPackageName());
			}
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
		}
		
		// The isHeld checks mean that repeated calls do not stack further acquisitions.
		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
		
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}
	
	final void releaseLocks() {
		if (wifiLock != null) {
			// Releases until nothing is held, then drops the lock so the next acquireLocks creates
			// a fresh one.
			while (wifiLock.isHeld()) {
				wifiLock.release();
			}
			wifiLock = null;
		}
		
		if (wakeLock != null) {
			while(wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}
	
}

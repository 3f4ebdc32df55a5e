/*
 * Singleton estimate of server time. syncTime parses a date sent by the server. It saves the
 * server-minus-device offset in a preference file, which is stored through CryptoManager. getTime2
 * adds that offset to the device clock. init must run before getInstance returns anything but
 * null.
 */
package com.cytavex.hss;

import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class ServerClock {
	private static ServerClock instance = null;
	private long serverTime = System.currentTimeMillis();
	private PrefFile prefs = null;
	private SimpleDateFormat dateFormat = null;
	
	private ServerClock() {
	    // English locale, so day and month names parse whatever the device language is.
	    dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	    
		try {
			// init from prefs
			if (!CryptoManager.getInstance().hasEntry("HSSClockPrefs"))
				prefs = new PrefFile();
			else {
				// Tries to load with the false flag, then with the true flag, and otherwise starts
				// empty. An unreadable entry only loses the saved offset.
				try{
					prefs = new PrefFile(CryptoManager.getInstance().loadData("HSSClockPrefs", false));
				} catch(Exception e){
					try{
						prefs = new PrefFile(CryptoManager.getInstance().loadData("HSSClockPrefs", true));
					} catch(Exception ne) {
						prefs = new PrefFile();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			prefs = new PrefFile();
		}
	}
	
	static ServerClock getInstance() {
		return instance;
	}
	
	static void init() {
		if (instance == null)
			instance = new ServerClock();
	}
	
	final void syncTime(String dateField) {
		try {
			// parse date
			serverTime = dateFormat.parse(dateField).getTime();
			long ts = System.currentTimeMillis();
			
			// offset is measured against the already-corrected clock, while the stored value is
			// recomputed against raw device time. For example, with a stored 0 and the server 3000
			// ms ahead, 3000 is stored; a later sync that matches leaves it unchanged.
			long offset = serverTime - getTime2();
			
			// change offset if needed
			if (Math.abs(offset) > 1000) {
				prefs.putLong("Offset", serverTime - ts);
			}
			
			// store prefs
			try {
				CryptoManager.getInstance().storeData(prefs.toBytes(), "HSSClockPrefs");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// if server time is within 5 hours
			if (Math.abs(offset) < 5* 3600 * 1000) {
				SecurityManager.getInstance().checkCpuInfo(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	final long getTime2() {
		return System.currentTimeMillis() + prefs.getLong("Offset", 0);
	}
}

/*
 * Cookie settings whose cookie store outlives the process. The constructor restores a serialized
 * BasicCookieStore from CryptoManager under the key hss_default_cookies, and save writes the
 * current store back under the same key after the superclass save. Loading tries loadData with
 * false, then with true, then falls back to an empty store, so construction does not fail on a
 * missing or unreadable entry.
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.network.model.RequestSettings;
import com.cytavex.tools.network.model.FileMode;
import com.cytavex.tools.security.CryptoManager;

import org.apache.http.impl.client.BasicCookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersistentCookieManager extends RequestSettings
{
	private CryptoManager cryptoManager = null;
	
	/**
	 * Persist flag
	 */
	private boolean enabled = true;

	public PersistentCookieManager(Context context, int cookiePolicy) {
		super(context, cookiePolicy);
		
		cryptoManager = CryptoManager.getInstance();
		// An empty store is set first, so the field is never null even if loading fails.
		this.cookieStore = new BasicCookieStore();

		if (cryptoManager.hasEntry("hss_default_cookies")) {
			ObjectInputStream ois = null;
			ByteArrayInputStream bis = null;
			try {
				bis = new ByteArrayInputStream(cryptoManager.loadData("hss_default_cookies", false));

				ois = new ObjectInputStream(bis);
				this.cookieStore = (BasicCookieStore) ois.readObject();
				
			} catch (Exception e) {
				e.printStackTrace();
				
				// Try loading with new crypto context
				try {
					// Second attempt with the flag set to true, reached only when the first read
					// or deserialization threw.
					bis = new ByteArrayInputStream(cryptoManager.loadData("hss_default_cookies", true));
					
					ois = new ObjectInputStream(bis);
					
					this.cookieStore = (BasicCookieStore) ois.readObject();
					
				} catch (Exception e1) {
					e1.printStackTrace();
					// Both attempts failed, so the manager starts with no cookies.
					this.cookieStore = new BasicCookieStore();
				}
			}
			finally {
				// try to close resources
				try {
					if ( bis != null){
						bis.close();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				
				try {
					if ( ois != null ) {
						ois.close();
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			}
		} else {
			this.cookieStore = new BasicCookieStore();
		}
	}

	@Override
	public synchronized void save() {
		// The superclass save runs before the cookie store is serialized.
		super.save();
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			
			oos = new ObjectOutputStream(bos);
			oos.writeObject(this.cookieStore);
			oos.flush();
			
			byte[] data = bos.toByteArray();
			// Serialization or storage errors are printed and not rethrown, so callers cannot tell
			// from save whether it worked.
			cryptoManager.storeData(data, "hss_default_cookies");
			
			oos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Set persistent flag to enable/disable cookies persistence.
	 * @param enableFlag
	 */
	public void setEnabled(boolean enableFlag) {
		this.enabled = enableFlag;
	}

	@Override
	public boolean isPersistent() {
		// Always reports persistent, whatever setEnabled was given.
		return true;
	}

	@Override
	public String getStoreName() {
		return "";
	}

	@Override
	public FileMode getFileMode() {
		return FileMode.OVERRIDE;
	}
	
	@Override
	public boolean isEnabled() {
		// Reflects only the last setEnabled call; it starts as true.
		return this.enabled;
	}

}

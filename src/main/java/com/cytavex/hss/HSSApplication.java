package com.cytavex.hss;

import android.app.ActivityManager;
import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This class needs to be extended by and declared in your manifest file as application class, if you want the HSS to be running.
 * 
 * The {@link HSSApplication#onInitialized()} callback will be called after the HSS has been initialized.
 * 
 * To extend this class, you will need to override the following:
 * <ul>
 * 	<li> {@link HSSApplication#getKeyData()}
 * 	<li> {@link HSSApplication#getDownloadConfig()}
 *  <li> {@link HSSApplication#getSecurityHandler()}
 * 	<li> {@link HSSApplication#onInitialized()}
 *  <li> {@link HSSApplication#onLicenseError(int)}
 * </ul>
 * 
 *
 */
public abstract class HSSApplication extends Application {

	//*********************************************************************************************
	//===								Instance variables										===
	//*********************************************************************************************
	
	private boolean mainProcess = false;
	
	
	//*********************************************************************************************
	//===								Instance methods										===
	//*********************************************************************************************
	
	/**
	 * Initializes the HSS library when running in the main process.
	 * 
	 * It will call {@link HSSAgent#initialize(android.content.Context, DownloadConfig, com.cytavex.hss.handler.ErrorHandler, byte[])} with the key data from {@link HSSApplication#getKeyData()}
	 * (or the "application.key" asset if that returns null), the params from {@link HSSApplication#getDownloadConfig()} and
	 * the security handler from {@link HSSApplication#getSecurityHandler()}.
	 * 
	 * If the initialization completed or reported an error, it will call {@link HSSApplication#onInitialized()} or {@link HSSApplication#onLicenseError(int)} respectively.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		
		//Get the processes list and find your process
		ActivityManager mActivityManager;
		List< ActivityManager.RunningAppProcessInfo > pids;

		// The application object is created in every process of the app. Only the process named
		// after the package, which is the default main process, initializes HSS.
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);	
		pids = mActivityManager.getRunningAppProcesses();

		boolean found = false;
		// A null list means no process matches, so HSS is not initialized and neither callback
		// runs.
		if (pids != null) {
			for (int i = 0; i < pids.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = pids.get(i);
				if (info.pid == android.os.Process.myPid() && info.processName.equals(this.getPackageName())) {
					mainProcess = true;
					found = true;
				}
			}
		}
		
		if (found) {

			byte[] key_data = getKeyData();
			// A null from getKeyData falls back to the application.key asset.
			if (null == key_data) {
				InputStream is = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The asset is read in 128-byte chunks until read returns -1 at the end of the
				// stream.
				byte[] buf = new byte[128];
				// A missing or unreadable asset leaves key_data null. Initialize then fails, and
				// onLicenseError receives -1 unless another code was already set.
				try {
					is = getAssets().open("application.key");
					int count = 0;
					while ((count = is.read(buf)) > 0) {
						baos.write(buf, 0, count);
					}
					key_data = baos.toByteArray();
				} catch (Exception e) {
				} finally {
					// The asset stream is closed whether or not reading succeeded, and an error on
					// close is ignored.
					if (null != is) {
						try { is.close(); } catch (Exception e) {}
					}
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}

			// Exactly one of onInitialized or onLicenseError runs, and only in the main process.
			if (HSSAgent.initialize(this, getDownloadConfig(), getSecurityHandler(), key_data))
				onInitialized();
			else
				onLicenseError(HSSAgent.getErrorCode());
		}
	}
	
	/**
	 * Gets the data from the key file.
	 * 
	 * @return The key file as a byte array, or null to read the "application.key" asset.
	 */
	public abstract byte[] getKeyData();
	
	/**
	 * Returns the security handler that will be passed to the HSS.
	 * 
	 * @return An implementation of a security handler.
	 */
	public abstract com.cytavex.hss.handler.ErrorHandler getSecurityHandler();
	
	/**
	 * Gets the config for the HSS
	 * 
	 * @return Object containing the parameters.
	 */
	public abstract DownloadConfig getDownloadConfig();
	
	/**
	 * Called when the HSS has been initialized.
	 *
	 */
	public abstract void onInitialized();
	
	/**
	 * Called when the initialization failed.
	 * 
	 * @param error_code The error code.
	 */
	public abstract void onLicenseError(int error_code);

	/**
	 * Called when the state changes between the HSS running or not.
	 * 
	 * @param running {@code true} if the HSS is running, {@code false} otherwise
	 */
	public void onStatusChanged(boolean running) {};
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}

/*
 * Keeps a persisted record of selected system files, reports it to the server as a fingerprint
 * heartbeat, and applies the policy and verdict the server sends back. The constructor reloads
 * preferences and the fingerprint map through CryptoManager. It then recollects fingerprints,
 * checks for root and records the cpuinfo timestamp before marking itself ready. Sends go through
 * HssRequestManager, and the ChunkListener callbacks then update the preferences, clear the
 * sending flag, schedule the next send on a Timer and notify StateListeners. A separate credential
 * request fetches the server RSA public key that buildKeyXml uses to wrap a locally generated key
 * and IV.
 */
package com.cytavex.hss;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;

import com.cytavex.hss.error.ErrorInfo;
import com.cytavex.hss.error.FileInfo;
import com.cytavex.hss.error.Position;
import com.cytavex.hss.listener.ChunkListener;
import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.hss.receivers.ConnectionListener;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.CryptoManager;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.hss.utils.Base64Utils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Tracks system file fingerprints, root state and the key material exchanged with the server. */
final class SecurityManager implements ChunkListener, ConnectionListener
{
	/**
	 * Set by init only after the constructor returns, so getInstance yields null during
	 * construction and before init.
	 */
	private static SecurityManager instance = null;
	private HSSAgent agent;

	/**
	 * Id of the latest fingerprint request, matched against callback ids; -1 until the first send
	 * and not reset afterwards.
	 */
	private int fingerprintRequestId = -1;
	/**
	 * Id of the outstanding credential request, or -1 when none is pending; requestCredential only
	 * enqueues while it is negative.
	 */
	private int keyRequestId = -1;

	/**
	 * StateListeners keyed by themselves, so adding the same listener twice keeps a single entry.
	 */
	private HashMap listeners;
	private Context context = null;
	private PrefFile prefs = null;
	private HashMap fingerprints;
	/**
	 * At most one pending send or retry: every reschedule cancels the previous Timer before
	 * replacing it.
	 */
	private Timer timer;

	private long lastTime = -1;
	/**
	 * True from enqueueing a fingerprint request until its callback or an enqueue error; read and
	 * written under synchronized (this).
	 */
	private boolean sending;
	
	private boolean ready = false, starting = true, rootReported;
	/**
	 * Held in a field so the observer stays referenced; an unreferenced FileObserver can be
	 * collected and stop delivering events.
	 */
	private FileObserver xbinObserver = null;
	
	private int attempts = 0;

	private Thread thread = null;
	private Handler handler = null;
	private boolean paused = false;
	private boolean stopped = false;

	private SecurityManager(Context context, HSSAgent agent)
	{
		this.listeners = new HashMap();
		this.fingerprints = new HashMap();
		this.context = context.getApplicationContext();
		this.timer = null;
		this.agent = agent;
		this.sending = false;
		this.rootReported = false;
		this.ready = false;
		this.starting = true;

		try
		{
			// A null or empty first load is turned into an exception so the same catch retries
			// loadData with true. If that also fails, it starts with empty preferences and reports
			// event 3.
			if (CryptoManager.getInstance().hasEntry("HSSSecurityPreferences"))
			{
				try
				{
					byte[] data = CryptoManager.getInstance().loadData("HSSSecurityPreferences", false);
					if (data != null && data.length != 0)
						prefs = new PrefFile(data);
					else
						throw new Exception("try backup exception");
				}
				catch (Exception e)
				{
					try
					{
						byte[] data = CryptoManager.getInstance().loadData("HSSSecurityPreferences", true);
						prefs = new PrefFile(data);
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
						prefs = new PrefFile();
						logSecurityEvent(3, "Security preference file corrupted !");
					}
				}
			}
			else
			{
				prefs = new PrefFile();
			}
		}
		catch (Exception e)
		{
			// Reached when CryptoManager itself fails; it starts with empty preferences so the
			// later calls that read prefs still work.
			prefs = new PrefFile();
			logSecurityEvent(3, "Crypto Manager was not initialized properly");
		}

		try
		{
			boolean exists = CryptoManager.getInstance().hasEntry("HSSFingerprints");
			if (exists)
			{
				// Reverses the ObjectOutputStream write in savePreferences; on any failure the
				// empty map from above is kept.
				byte[] bytes = CryptoManager.getInstance().loadData("HSSFingerprints", false);
				ObjectInputStream bis = new ObjectInputStream(new ByteArrayInputStream(bytes));
				this.fingerprints = (HashMap)bis.readObject();
			}
		}
		catch (Exception e)
		{
			/* keep the empty map if the stored fingerprints can't be read */
		}
				
		// collectFingerprints must run after both loads, since it compares against the stored map
		// and may send or schedule a send using prefs.
		this.collectFingerprints();
		this.checkRooted();
		this.checkCpuInfo(false);

		this.ready = true;
		this.starting = false;
		
		this.xbinObserver = new XbinDirObserver(this, "/system/xbin");
		xbinObserver.startWatching();
		
		// Registers for connectivity changes so that onConnectionChanged can retry a send that is
		// due.
		ConnectionChangeReceiver.getInstance().addListener(this);	
	}
	
	static SecurityManager getInstance()
	{
		return instance;
	}

	static void init(Context context, HSSAgent agent)
	{
		// Only the first call constructs the instance; later calls are ignored, even with another
		// context or agent.
		if (instance == null)
			instance = new SecurityManager(context, agent);
	}

	private static FileInfo createFingerprint(String path)
	{
		try
		{
			File f = new File(path);
			// Files that are missing or unreadable, and any exception, give null, which
			// collectFingerprints skips.
			if (f.exists() && f.canRead())
			{
			    // The value from CUtils.nMS becomes the FileInfo hash, which collectFingerprints
			    // compares ignoring case.
			    String hash = CUtils.nMS(path);
				return new FileInfo(path, hash, f.length());
			}
		}
		catch (Exception e)
		{}

		return null;
	}

	private void logSecurityEvent(int code, String details)
	{
		// Logs first, then forwards the code as a Position to the agent's security handler; any
		// failure while forwarding is swallowed so callers, including the constructor, continue.
		HSSLogger.warn("HSSSecurityManager", "Security event : " + code + ", details : " + details);
		try
		{
			this.agent.getSecurityHandler().onError(new Position(code), details);
		}
		catch (Exception e)
		{}
	}
	
	private void savePreferences()
	{
		try
		{
			// Returning here leaves the method, so empty preferences also skip the fingerprint
			// save below.
			if (this.prefs == null || this.prefs.toBytes().length == 0)
				return;

			// save the preferences
			if (!CryptoManager.getInstance().storeData(this.prefs.toBytes(), "HSSSecurityPreferences"))
			{
				HSSLogger.error("HSSSecurityManager", "could not save preferences");
				this.logSecurityEvent(3, "could not save preferences");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// save the file information
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bos = null;
		try
		{
			// The map is written with Java serialization so the constructor can restore it with
			// readObject; a failure is only printed.
			if (this.fingerprints != null)
			{
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(this.fingerprints);

				CryptoManager.getInstance().storeData(bos.toByteArray(), "HSSFingerprints");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (oos != null)
				try
				{
					oos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			
			if (bos != null)
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	private int getFrequency()
	{
		// The frequency is in seconds, since callers multiply it by 1000. A stored server value in
		// fp_frequency overrides the agent setting, and zero or a negative value turns off
		// periodic sending.
		return this.prefs.has("fp_frequency") ? this.prefs.getInt("fp_frequency", 86400) : HSSAgent.getFingerprintFrequency();
	}

	private String buildFingerprintJson()
	{
		JSONObject fp = new JSONObject();
		try
		{
			// These flags come from the agent's configuration, not from the server overrides kept
			// in prefs.
			fp.put("root_allowed", HSSAgent.isRootPermitted() ? 1 : 0);
			fp.put("tv_allowed", HSSAgent.isTvOutputPermitted() ? 1 : 0);
			fp.put("frequency", HSSAgent.getFingerprintFrequency());
			fp.put("mandatory", HSSAgent.isFingerprintMandatory() ? 1 : 0);
			fp.put("tolerance", HSSAgent.getFingerprintTolerance());
	
			JSONArray farray = new JSONArray();
			// One entry per stored FileInfo, in HashMap order, which isn't guaranteed; a
			// JSONException still returns the partly filled object.
			Iterator it = this.fingerprints.values().iterator();
			while (it.hasNext())
				farray.put(((FileInfo)it.next()).toJson());
			fp.put("fingerprints", farray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return fp.toString();
	}

	private void collectFingerprints()
	{
		boolean changed = false;
		HashMap fingerprintsMap = new HashMap();

		FileInfo fingerprint = null;
		// A fixed list of system paths; each file that exists and is readable is keyed by its
		// path.
		if ((fingerprint = createFingerprint("/system/framework/framework.jar")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/lib/libsurfaceflinger.so")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/lib/libcrypto.so")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/lib/libmedia.so")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/lib/libmedia_jni.so")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/lib/libmediaplayerservice.so")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/bin/linker")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/bin/netd")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/bin/toolbox")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/bin/screenshot")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);
		if ((fingerprint = createFingerprint("/system/bin/screencap")) != null)
			fingerprintsMap.put(fingerprint.getPath(), fingerprint);

		// A null previous map counts as a change without setting fp_changed. A different count
		// sets it: with no stored map the loaded map is empty, so any readable file, for example
		// 10 against 0, marks a change.
		if (this.fingerprints == null)
		{
			changed = true;
		}
		else if (this.fingerprints.size() != fingerprintsMap.size())
		{
			changed = true;
			this.prefs.putBoolean("fp_changed", true);
		}
		else
		{
			// With equal counts, a path absent from the old map or a differing hash or size marks
			// a change; the loop stops at the first difference.
			Iterator it = fingerprintsMap.keySet().iterator();
			while (it.hasNext())
			{
				String path = (String)it.next();
				FileInfo previous = (FileInfo)this.fingerprints.get(path);
				FileInfo next = (FileInfo)fingerprintsMap.get(path);

				if (previous == null || !previous.getHash().toUpperCase().equals(next.getHash().toUpperCase()) || previous.getSize() != next.getSize())
				{
					changed = true;
					this.prefs.putBoolean("fp_changed", true);
					break;
				}
			}
		}

		// The new map always replaces the old one, but it is written back only when something
		// changed.
		this.fingerprints = fingerprintsMap;

		if (changed)
			this.savePreferences();

		// fp_last_sent_success is set only in onDataReceived, so until a response carrying a
		// status has been recorded, start-up neither sends nor schedules.
		boolean i_resend = this.prefs.has("fp_last_sent_success");
		if (i_resend)
		{
			// If the send is overdue or fp_changed is set, it sends now; otherwise it waits for
			// the remaining time, as long as the frequency is positive.
			if (shouldResend())
				this.sendFingerprints();
			else if (getFrequency() > 0)
				this.scheduleSend();
		}
	}

	private void scheduleSend()
	{
		if (this.timer != null)
			this.timer.cancel();
		this.timer = new Timer();
		// The delay is the period minus the time since the last send, with a minimum of 2 s.
		// Example: a frequency of 86400 and a send 3,600,000 ms ago gives 86,400,000 − 3,600,000 =
		// 82,800,000 ms. An overdue send is clamped to 2000 ms.
		this.timer.schedule(new FingerprintSendTask(this), Math.max(2000L, (getFrequency() * 1000L) - (ServerClock.getInstance().getTime2() - this.prefs.getLong("fp_last_sent", 0))));
	}

	@Override
	public final void onConnectionChanged(int type)
	{
		// Type 0 is ignored. Any other type with a send due replaces the pending timer with a
		// one-shot retry after 2000 ms, which drops any scheduled send until the response handling
		// schedules again.
		if (type != 0)
		{
			if (this.shouldResend())
			{
				if (this.timer != null)
					this.timer.cancel();
				this.timer = new Timer();
				this.timer.schedule(new FingerprintRetryTask(this), 2000);
			}
		}
	}

	@Override
	public final void onPartReceived(int id, ErrorInfo error)
	{
		// For the fingerprint request this is treated as a finished attempt: fp_last_sent moves to
		// now and fp_changed is cleared, so the next send waits a full period.
		if (id == this.fingerprintRequestId)
		{
			this.prefs.putLong("fp_last_sent", ServerClock.getInstance().getTime2());
			this.prefs.putBoolean("fp_changed", false);
			this.savePreferences();
			synchronized (this)
			{
				this.sending = false;
			}
			if (getFrequency() > 0)
				this.scheduleSend();
			// Iterating over a copy lets a listener add or remove itself during the callback
			// without breaking the iteration.
			Iterator it = new ArrayList(this.listeners.values()).iterator();
			while (it.hasNext())
			{
				StateListener listener = (StateListener)it.next();
				listener.setEnabled(this.canSend());
			}
		}
		else if (id == this.keyRequestId)
		{
			// Resetting the id lets requestCredential enqueue again, and listeners are told the
			// credential exchange did not connect.
			this.keyRequestId = -1;
			Iterator it = new ArrayList(this.listeners.values()).iterator();
			while (it.hasNext())
			{
				StateListener listener = (StateListener)it.next();
				listener.setConnected(false);
			}
		}
	}

	final void logEvent(int type, String details)
	{
		this.logSecurityEvent(type, details);
	}

	@Override
	public final void onDataReceived(int id, byte[] data, String name)
	{
		if (id == this.fingerprintRequestId)
		{
			try
			{
				// Each field that is present and not null overwrites the matching preference,
				// which then takes precedence over the agent configuration in the getters; absent
				// fields leave the stored values alone.
				JSONObject json = new JSONObject(new String(data));
				if (!json.isNull("root_allowed"))
				{
					this.prefs.putBoolean("fp_root_allowed", json.optInt("root_allowed") != 0);
				}
				if (!json.isNull("tv_allowed"))
				{
					this.prefs.putBoolean("fp_tv_allowed", json.optInt("tv_allowed") != 0);
				}
				if (!json.isNull("frequency"))
				{
					this.prefs.putInt("fp_frequency", json.optInt("frequency", 864000));
				}
				if (!json.isNull("mandatory"))
				{
					this.prefs.putBoolean("fp_mandatory", json.optInt("mandatory") != 0);
				}
				if (!json.isNull("tolerance"))
				{
					this.prefs.putInt("fp_tolerance", json.optInt("tolerance"));
				}
				// Any status other than "ok" (in any case) blocks the device. It deletes the
				// libraries now, or flags them for deletion if the library manager doesn't exist
				// yet. Nothing in this class clears fp_blocked.
				if (!json.isNull("status") && !json.optString("status", "ko").toLowerCase().equals("ok"))
				{
					this.prefs.putBoolean("fp_blocked", true);
					
					if(HSSLibraryManager.getInstance() != null)
						HSSLibraryManager.getInstance().deleteLibs();
					else
						HSSLibraryManager.deleteLibsOnLoad = true;
				}
				// fp_last_sent is updated before scheduleSend runs, so the next delay is a full
				// period, for example 86,400,000 ms for a frequency of 86400.
				this.prefs.putLong("fp_last_sent", ServerClock.getInstance().getTime2());
				this.prefs.putBoolean("fp_changed", false);
				// canSend measures from fp_last_sent_success, which is recorded only when the
				// response carries a status, whether ok or not.
				if (!json.isNull("status"))
				{
					this.prefs.putLong("fp_last_sent_success", ServerClock.getInstance().getTime2());
				}

				this.savePreferences();
				if (getFrequency() > 0)
					this.scheduleSend();
				synchronized (this)
				{
					this.sending = false;
				}

				Iterator it = new ArrayList(this.listeners.values()).iterator();
				while (it.hasNext())
				{
					StateListener listener = (StateListener)it.next();
					listener.setEnabled(this.canSend());
				}
			}
			catch (Exception e)
			{
				// An unparsable response keeps all policy values and fp_last_sent_success but is
				// still counted as an attempt, so the next send waits a full period.
				this.prefs.putLong("fp_last_sent", ServerClock.getInstance().getTime2());
				this.prefs.putBoolean("fp_changed", false);
				this.savePreferences();
				if (getFrequency() > 0)
					this.scheduleSend();

				synchronized (this)
				{
					this.sending = false;
				}

				HSSLogger.error("HSSSecurityManager", "error sending fingerprints, valid? " + this.canSend() + ", should resend? " + this.shouldResend() + ", changed=" + this.prefs.getBoolean("fp_changed", false));

				Iterator it = new ArrayList(this.listeners.values()).iterator();
				while (it.hasNext())
				{
					StateListener listener = (StateListener)it.next();
					listener.setEnabled(this.canSend());
				}
			}
		}
		else if (id == this.keyRequestId)
		{
			this.keyRequestId = -1;
			try
			{
				// The reply's first line must be "ok" in any case. substring(3) drops those two
				// characters and the newline, so "OK\nKEY" stores "KEY", including any further
				// lines.
				String server = new String(data);
				String[] parts = server.split("\n");
				if (parts != null && parts.length >= 2 && parts[0].equalsIgnoreCase("ok"))
				{
					this.storeServerPublicKey(server.substring(3));
					// buildKeyXml also checks the stored key: null throws into the catch below,
					// which removes the key and reports a failed connection.
					String key = this.buildKeyXml();
					if (key == null)
						throw new InvalidParameterException("wrong format for public key");

					Iterator it = new ArrayList(this.listeners.values()).iterator();
					while (it.hasNext())
					{
						StateListener listener = (StateListener)it.next();
						listener.setConnected(true);
					}
				}
				else
				{
					Iterator it = new ArrayList(this.listeners.values()).iterator();
					while (it.hasNext())
					{
						StateListener listener = (StateListener)it.next();
						listener.setConnected(false);
					}
				}
			}
			catch (Exception e)
			{
				this.storeServerPublicKey((String)null);

				Iterator it = new ArrayList(this.listeners.values()).iterator();
				while (it.hasNext())
				{
					StateListener listener = (StateListener)it.next();
					listener.setConnected(false);
				}
			}
		}
	}

	public final void addListener(StateListener listener)
	{
		this.listeners.put(listener, listener);
	}

	final void storeServerPublicKey(String key)
	{
		// A null key removes the entry; either way the change is saved at once.
		if (key == null)
			this.prefs.remove("servPubKey");
		else
			this.prefs.putString("servPubKey", key);
		this.savePreferences();
	}

	final void checkCpuInfo(boolean force)
	{
		File proc = new File("/proc/cpuinfo");
		if (proc.exists())
		{
			long time = proc.lastModified();
			// Only a newer lastModified than the stored one, or force, updates and saves the
			// timestamp.
			if (time > this.prefs.getLong("timestamp", 0) || force)
			{
				this.prefs.putLong("timestamp", time);
				this.savePreferences();
			}
		}
	}

	public final void removeListener(StateListener listener)
	{
		this.listeners.remove(listener);
	}
	
	final boolean isReady()
	{
		return this.ready;
	}

	final boolean isStarting()
	{
		return this.starting;
	}

	final void requestCredential()
	{
		// Only one credential request is outstanding at a time; calls while keyRequestId is set do
		// nothing.
		if (this.keyRequestId < 0)
		{
			HssRequestManager.getInstance().addListener(this);
			HashMap params = new HashMap();
			params.put("m", "get-credential");
			params.put("e", "hss");
			if (HSSAgent.getServiceId() != null)
				params.put("s", HSSAgent.getServiceId());

			// The reply is matched by this id in onDataReceived or onPartReceived.
			this.keyRequestId = HssRequestManager.getInstance().enqueueRequest("public_key", "hss-lite/device", null, params, null, null, 0);
		}
	}

	public final boolean isRootAllowed()
	{
		// A stored server value overrides the agent setting; isTvAllowed follows the same rule.
		return this.prefs.has("fp_root_allowed") ? this.prefs.getBoolean("fp_root_allowed", false) : HSSAgent.isRootPermitted();
	}

	public final boolean isTvAllowed()
	{
		return this.prefs.has("fp_tv_allowed") ? this.prefs.getBoolean("fp_tv_allowed", false) : HSSAgent.isTvOutputPermitted();
	}

	public final boolean shouldResend()
	{
		long time = ServerClock.getInstance().getTime2();
		// Example: with a frequency of 86400 and a last send 90,000,000 ms ago, 90,000,000 >
		// 86,400,000 gives true. fp_changed also gives true, and a frequency of zero or less
		// always gives false.
		return (getFrequency() > 0 && ((time - this.prefs.getLong("fp_last_sent", 0) > getFrequency() * 1000L) || this.prefs.getBoolean("fp_changed", false)));
	}

	public final boolean isBlocked()
	{
		return this.prefs.getBoolean("fp_blocked", false);
	}
	
	public final boolean canSend()
	{
		boolean can = false;

		// the last successful send stays valid for frequency * tolerance seconds, only enforced when mandatory
		long delay = getFrequency();
		int tolerancy = this.prefs.has("fp_tolerance") ? this.prefs.getInt("fp_tolerance", 0) : HSSAgent.getFingerprintTolerance();
		// The window is frequency × tolerance × 1000 ms when mandatory, otherwise 0. Example:
		// 86400 × 3 × 1000 = 259,200,000 ms, three days.
		delay *= tolerancy;
		
		boolean mandatory = this.prefs.has("fp_mandatory") ? this.prefs.getBoolean("fp_mandatory", false) : HSSAgent.isFingerprintMandatory();
		delay *= mandatory ? 1000 : 0;
		long diff = ServerClock.getInstance().getTime2() - this.prefs.getLong("fp_last_sent_success", 0);
		// A non-positive frequency always allows. Otherwise it needs the window to hold (0 means
		// no limit), no block, and at least one recorded attempt in fp_last_sent.
		can = getFrequency() <= 0 || ((delay == 0 || diff <= delay) && !this.isBlocked() && this.prefs.has("fp_last_sent"));

		return can;
	}

	public final void sendFingerprints()
	{
		// Without connectivity it returns without rescheduling; onConnectionChanged starts a retry
		// once the network returns and a send is due.
		if (NetworkStateMonitor.getInstance().isConnected())
		{
			// Check and set under the lock, so that a timer task and a callback can't both enqueue
			// a request.
			synchronized (this)
			{
				if (this.sending)
					return;

				this.sending = true;
			}

			try
			{
				HssRequestManager.getInstance().addListener(this);

				HashMap headers = new HashMap();
				HashMap extras = new HashMap();
				headers.put("e", "hss");
				headers.put("m", "securityheartbeat");
				// The body is the JSON from buildFingerprintJson; the response is matched by this
				// id in onDataReceived or onPartReceived.
				this.fingerprintRequestId = HssRequestManager.getInstance().enqueueRequest("fingerprint", "hss-lite/device", this.buildFingerprintJson().getBytes(), headers, extras, null);
			}
			catch (Exception e)
			{
				synchronized (this)
				{
					// Clearing the flag keeps later attempts possible, and listeners are disabled
					// because nothing was enqueued.
					this.sending = false;
				}

				Iterator it = new ArrayList(this.listeners.values()).iterator();
				while (it.hasNext())
				{
					StateListener listener = (StateListener)it.next();
					listener.setEnabled(false);
				}
			}
		}
	}

	final String buildKeyXml()
	{
		String xml = null;

		if (this.prefs != null)
		{
			if (!this.prefs.has("secretKey") || !this.prefs.has("initVector"))
			{
				// A 32-byte key and 16-byte IV are generated once, stored in base64 and reused, so
				// they match what getSecretKey and getInitVector return.
				this.prefs.putString("secretKey", Base64Utils.encode(Generator.randomBytes(32)));
				this.prefs.putString("initVector", Base64Utils.encode(Generator.randomBytes(16)));
				this.savePreferences();
			}

			if (!this.prefs.has("servPubKey"))
			{
				HSSLogger.error("HSSSecurityManager", "can't get private key (public server key missing)");
				this.logSecurityEvent(3, "Missing data from server");
			}
			else
			{
				String serverKey = this.prefs.getValueString("servPubKey");
				try
				{
					byte[] certBytes = serverKey.getBytes();
					// servPubKey holds base64 of an X.509-encoded RSA public key; the key and IV
					// are each encrypted with it separately.
					X509EncodedKeySpec pkcs8KeySpec = new X509EncodedKeySpec(Base64Utils.decode(certBytes));
					KeyFactory keyFactory = KeyFactory.getInstance("RSA");
					PublicKey serverPublicKey = keyFactory.generatePublic(pkcs8KeySpec);

					byte[] key = Base64Utils.decode(this.prefs.getValueString("secretKey").getBytes());
					byte[] iv = Base64Utils.decode(this.prefs.getValueString("initVector").getBytes());

					String keyBase64 = Base64Utils.encode(CryptoManager.getInstance().rsaEncrypt(key, serverPublicKey));
					String ivBase64 = Base64Utils.encode(CryptoManager.getInstance().rsaEncrypt(iv, serverPublicKey));

					StringBuffer sb = new StringBuffer();
					if (keyBase64 == null || ivBase64 == null)
						throw new InvalidParameterException("wrong server certificate");
					// The result has the form "<key>…</key>\n<IV>…</IV>\n"; a missing server key
					// or any exception leaves it null.
					xml = sb.append("<key>").append(keyBase64).append("</key>\n").append("<IV>").append(ivBase64).append("</IV>\n").toString();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return xml;
	}

	final byte[] getSecretKey()
	{
		byte[] secretKey = null;

		if (this.prefs == null)
		{
			HSSLogger.error("HSSSecurityManager", "don't have private key parameters (preferences missing)");
			this.logSecurityEvent(3, "Missing data");
		}
		else if (!this.prefs.has("secretKey"))
		{
			HSSLogger.error("HSSSecurityManager", "don't have private key parameters (key missing)");
			this.logSecurityEvent(3, "Missing data");
		}
		else
		{
			try
			{
				// Decodes the key stored by buildKeyXml; before that has run, it returns null and
				// reports event 3. getInitVector works the same way for the IV.
				secretKey = Base64Utils.decode(this.prefs.getValueString("secretKey").getBytes());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return secretKey;
	}

	final byte[] getInitVector()
	{
		byte[] initVector = null;

		if (this.prefs == null)
		{
			HSSLogger.error("HSSSecurityManager", "don't have private key parameters (preferences missing)");
			this.logSecurityEvent(3, "Missing data");
		}
		else if (!this.prefs.has("initVector"))
		{
			HSSLogger.error("HSSSecurityManager", "don't have private key parameters (iv missing)");
			this.logSecurityEvent(3, "Missing data");
		}
		else
		{
			try
			{
				initVector = Base64Utils.decode(this.prefs.getValueString("initVector").getBytes());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return initVector;
	}

	public final boolean checkRooted()
	{
		// Rooted when either check reports it; both run at start-up and on every /system/xbin
		// event.
		boolean rooted = SecurityChecks.isSuperuserPresent(context) || CUtils.nCR();
		if (rooted)
		{
			if (!this.isRootAllowed())
			{
			    // Deletes the libraries now, or flags them for deletion once the library manager
			    // exists, as the blocked case does.
			    if(HSSLibraryManager.getInstance() != null)
					HSSLibraryManager.getInstance().deleteLibs();
				else
					HSSLibraryManager.deleteLibsOnLoad = true;

				try
				{
					ArrayList downloads = HSSDownloadManager.getInstance().getAllDownloads();
					
					Iterator it = downloads.iterator();
					while(it.hasNext())
					{
						DownloadItem item = (DownloadItem)it.next();
						// Only downloads whose notification is visible are deleted; any failure
						// while listing or deleting is ignored.
						if(item.isNotificationVisible())
							HSSDownloadManager.getInstance().deleteDownload(item.getDownloadId());
					}
				}
				catch(Exception e)
				{}
				
			}

			HSSLogger.debug("HSSSecurityManager", "rooted phone detected");

			// The stat and event 8 are sent once per instance, while the deletions above repeat on
			// every check of a rooted device.
			if (!this.rootReported)
			{
				this.rootReported = true;
				HashMap params = new HashMap();
				params.put("e", "hsssdk");
				params.put("m", "rooted");
				StatsManager.getInstance().addStat(1, params);

				this.logSecurityEvent(8, "The phone is rooted !");
			}
		}

		// Returns true when the device is not rooted or root is allowed.
		return !rooted || this.isRootAllowed();
	}
}

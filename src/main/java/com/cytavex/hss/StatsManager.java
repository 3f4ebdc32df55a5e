/*
 * Collects statistics lines, keeps them in memory and in a hss_logs file, and posts them to a
 * stats endpoint. addStat builds a URL-encoded line and appends it to logBuffer, or to
 * requestBuffer while a request is in flight. Every kept line saves the file and schedules a send.
 * On the stats thread, sendStats posts all of logBuffer and records requestId. An "ok" reply
 * replaces logBuffer with the lines added meanwhile; any other outcome appends them back onto it.
 * The buffers and requestId change under the instance lock.
 */
package com.cytavex.hss;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.hss.receivers.ConnectionListener;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.network.Downloader;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ResponseListener;

import org.apache.http.Header;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class StatsManager implements ConnectionListener, ResponseListener {
	protected static StatsManager instance = null;
	
	/**
	 * Lines not yet acknowledged by the server, separated by newlines. It is also the body of the
	 * next request.
	 */
	private StringBuffer logBuffer = null;
	/**
	 * Non-null only while a request is in flight. It gathers lines added meanwhile, so the reply
	 * can decide whether they join logBuffer or replace it.
	 */
	private StringBuffer requestBuffer = null;
	
	NetworkStateMonitor statusMonitor = null;
	Thread statsThread = null;
	
	Handler handler = null;
	
	private long lastSaveTime = 0;
	private long lastSuccessTime = 0;
	
	/**
	 * -1 means no request is in flight. Otherwise it holds the Downloader id of the pending stats
	 * request, which the callbacks match against.
	 */
	private int requestId = -1;
	private int defaultLevel = HSSAgent.getStatsLevel();
	/**
	 * The threshold in addStat is the larger of logLevel and defaultLevel. Since logLevel stays -1
	 * here, defaultLevel decides.
	 */
	private int logLevel = -1;
	
	private String cachedUrl = null;
	
	private Context context = null;
	
	private Downloader requestManager = null;
	
	private HSSAgent agent = null;
	
	protected StatsManager(Context context, HSSAgent hssAgent) {
		statusMonitor = NetworkStateMonitor.getInstance();
		requestManager = Downloader.getInstance();
		
		this.requestId = -1;
		
		this.context = context;
		this.agent = hssAgent;
			
		this.statsThread = new StatsThread(this, "HSSStatsThread");
		this.statsThread.setDaemon(true);
		
		// wait for handler to be created
		synchronized(this.statsThread) {
			this.statsThread.start();
			try {
				this.statsThread.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		loadLogs();
		
		// Registered last, so a connection change cannot call scheduleSend before handler is set.
		ConnectionChangeReceiver.getInstance().addListener(this);
	}
	
	static StatsManager getInstance() {
		return instance;
	}
	
	// build the line of stats from given params, level and timestamp
	private String buildLine(Map params, int level) {
		String line = null;
		
		// Returns null when params are empty or the authentication manager is not ready.
		// appendLine then ignores the line.
		if (params != null && params.size() != 0 && HSSAuthentManager.getInstance() != null) {
			StringBuffer out = new StringBuffer();
			
			// duplicate and add level and timestamp
			HashMap copy = new HashMap(params);
			// Working on a copy leaves the caller's map untouched. The added keys overwrite caller
			// keys with the same name.
			copy.put("lgy-level", String.valueOf(level));
			try {
				// The timestamp is in seconds on the server-corrected clock. Any exception, such
				// as ServerClock not being initialised, just leaves it out.
				copy.put("lgy-timestamp", String.valueOf(ServerClock.getInstance().getTime2() / 1000));
			} catch(Exception e) {}
			// add user agent
			if (HSSAuthentManager.getInstance().getUserAgent() != null)
				copy.put("rom-id", HSSAuthentManager.getInstance().getUserAgent());
			
			// add device id hash
			if (HSSAuthentManager.getInstance() != null && HSSAuthentManager.getInstance().getDeviceIdHash() != null)
				copy.put("device-a", HSSAuthentManager.getInstance().getDeviceIdHash());
			
			// add service_id
			if (!TextUtils.isEmpty(HSSAgent.getServiceId())) {
				copy.put("s", HSSAgent.getServiceId());
			}
			
			// add HSS SDK version
			copy.put("v", "4.8.18(873b24f)");
			
			// build the line
			for (Object key__ : copy.keySet()) {
				String key = (String) key__;
				
				if (out.length() > 0)
					out.append('&');
				
				out.append(URLEncoder.encode(key)).append('=').append(URLEncoder.encode((String)copy.get(key)));
			}
			
			line = out.toString();
		}
		
		return line;
	}
	
	static void init(Context context, HSSAgent hssAgent) {
		if (StatsManager.instance == null)
			StatsManager.instance = new StatsManager(context, hssAgent);
	}
	
	private static void appendLine(StringBuffer out, String line) {
		// Null or empty lines are skipped. Newlines go only between lines, so a buffer never
		// starts or ends with one.
		if (!TextUtils.isEmpty(line)) {
			if (out.length() > 0) {
				out.append('\n');
			}
			
			out.append(line);
		}
	}
	
	private synchronized void loadLogs() {
		// Saved text is appended to whatever logBuffer holds. The send scheduled below then posts
		// lines left over from an earlier run.
		String datafile = context.getFilesDir().getAbsolutePath() + "/hss_logs";
		
		if (logBuffer == null)
			logBuffer = new StringBuffer();
		
		try {
			if (FileUtils.exists2(datafile)) {
				byte[] logData = FileUtils.readFile(datafile);
				
				logBuffer.append(new String(logData));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		scheduleSend();
	}
	
	final synchronized void saveLogs() {
		try {
			String filename = context.getFilesDir().getAbsolutePath() + "/hss_logs";
			
			// The file gets the unacknowledged lines plus any added during the request. A process
			// exit mid-request therefore loses neither.
			StringBuffer logs = new StringBuffer(logBuffer.toString());
			
			// append request buffer if it's currently sending logs
			if (requestBuffer != null)
				appendLine(logs, requestBuffer.toString());
			
			FileUtils.writeFile(filename, logs.toString().getBytes());
				
			lastSaveTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String buildUrl() {
		String url = null;
		
		if (!TextUtils.isEmpty(cachedUrl)) {
			url = cachedUrl;
		} else {
			try {
				// Only the host of the agent URL is reused. Any parse failure returns null, and
				// sendStats then retries after 2 s.
				String baseUrl = new URL(HSSAgent.getUrl()).getHost();
				
				String serviceId = HSSAgent.getServiceId();
				
				url = String.format("https://%s/stat/clear?e=stat&m=set&s=%s", baseUrl, serviceId);
			} catch(Exception e) {}
		}
		
		return url;
	}
	
	final synchronized void sendStats() {
		// Three cases: nothing is buffered; a request is already in flight or there is no URL, so
		// retry in 2 s; otherwise post all of logBuffer.
		if (logBuffer == null || logBuffer.length() == 0) {
			// nothing to do
		} else if (requestId >= 0 || buildUrl() == null) {
			// re-schedule later
			handler.removeMessages(StatsHandler.MSG_SEND_STATS);
			handler.sendEmptyMessageDelayed(StatsHandler.MSG_SEND_STATS, 2000);
		} else {
			// Set under the same lock as requestId, so a concurrent addStat always finds this
			// buffer once requestId is set.
			requestBuffer = new StringBuffer();
			
			// add self as listener
			requestManager.addListener(this);
			
			HashMap headers = new HashMap();
			headers.put("X-Lgy-Hss-Sdk-Version", "4.8.18(873b24f)");
			
			// build the request
			requestId = requestManager.enqueue("stats", buildUrl(), 1, logBuffer.toString().getBytes(), 0, headers);
		}
	}
	
	
	private void scheduleSend() {
		// Dropping a pending send first makes a burst of adds queue a single message.
		handler.removeMessages(StatsHandler.MSG_SEND_STATS);
		handler.sendEmptyMessage(StatsHandler.MSG_SEND_STATS);
	}
	
	@Override
	public void onConnectionChanged(int connectionType) {
		// try to send stats
		scheduleSend();
	}

	@Override
	public void onRequestError(int requestId, DownloadError error, String message, byte[] response, Header[] headers) {
		// Only the pending stats request is handled here.
		if (requestId == this.requestId) {
			// append data to current logs
			HSSLogger.error("HSSStatsManager", "request stat in error");
			
			synchronized(this) {
				// logBuffer still holds what was sent, so the lines added during the request go
				// after it.
				appendLine(logBuffer, requestBuffer.toString());
				requestBuffer = null;
				this.requestId = -1;
			}
			
			
			// save the logs
			saveLogs();
		}
	}

	@Override
	public void onRequestStarted(int requestId, String message) {
	}
	
	public void addStat(int level, Map params) {
		try {
			String line = buildLine(params, level);
		
			// A line is kept only if level <= max(logLevel, defaultLevel). With a threshold of 3,
			// level 2 is kept and level 4 is ignored.
			if (level > (logLevel > defaultLevel ? logLevel : defaultLevel))
				HSSLogger.warn("HSSStatsManager", "ignoring line of stat : " + line);
			else {
				HSSLogger.debug("HSSStatsManager", "adding line of stat : " + line);
				
				synchronized(this) {
					// add line to the data to send
					StringBuffer buffer = null;
					
					// if using requests buffer : to not miss it if failure or success is quickly returned (in one shot)
					if (requestId >= 0) {
						buffer = requestBuffer;
					} else {
						// add line to the stats buffer
						buffer = logBuffer;
					}
					
					if (buffer == null) {
						HSSLogger.error("HSSStatsManager", "toUse is null !!");
						return;
					} else {
						appendLine(buffer, line);
					}
				}
				
				// save to file
				saveLogs();
					
				// schedule send
				scheduleSend();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestComplete(int requestId, byte[] response, String message, Header[] headers) {
		if (requestId == this.requestId) {
			// check if success : response is OK
			boolean success = false;
			try {
				
				String[] lines = new String(response).split("\n");
			
				// Success requires a first line equal to "ok", ignoring case. Any other body is a
				// failure, and so is a null response, which throws above.
				if (lines.length > 0 && lines[0].equalsIgnoreCase("ok")) {
					HSSLogger.debug("HSSStatsManager", "request stat success");
					
					synchronized(this) {
						// sent logs are dropped: keep only lines added during the request
						logBuffer = requestBuffer;
						requestBuffer = null;
						this.requestId = -1;
					}
					saveLogs();

					success = true;
					
					lastSuccessTime = System.currentTimeMillis();
				} else {
					HSSLogger.error("HSSStatsManager", "request stat error");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// if failure then append logs in buffer and save it to file
			if (!success) {
				synchronized(this) {
					// keep failed logs in memory
					appendLine(logBuffer, requestBuffer.toString());
					requestBuffer = null;
					this.requestId = -1;
				}
				
				saveLogs();
			}
		}
	}
}

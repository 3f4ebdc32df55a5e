package com.cytavex.tools.network;

import android.content.Context;

import com.cytavex.tools.network.common.StorageProvider;
import com.cytavex.tools.network.errors.DownloadError;
import com.cytavex.tools.network.listeners.ProgressListener;
import com.cytavex.tools.network.listeners.RedirectListener;
import com.cytavex.tools.network.listeners.ResponseListener;
import com.cytavex.tools.network.listeners.StateListener;
import com.cytavex.tools.network.model.RequestSettings;

import org.apache.http.Header;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP request queue. Each request runs as a {@link DownloadTask} on a small thread
 * pool; its start, end and failure are told to every {@link ResponseListener}, its progress and
 * redirections to the progress and redirect listeners. Methods: 0 GET, 1 POST, 2 PUT, 3 DELETE,
 * 4 HEAD.
 */
public class Downloader implements StateListener, ProgressListener, RedirectListener {

	private static final int THREADS = 4;

	private static Downloader instance = null;

	private final Context context;
	private final int retries;
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
	private final List<ResponseListener> listeners = new CopyOnWriteArrayList<ResponseListener>();
	private final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<ProgressListener>();
	private final List<RedirectListener> redirectListeners = new CopyOnWriteArrayList<RedirectListener>();
	private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>();
	private StorageProvider storageDirectories = null;

	private Downloader(Context context, int retries) {
		this.context = context;
		this.retries = retries;
	}

	/**
	 * Creates the queue once; later calls keep the first one.
	 *
	 * @param retries how many times a failed request is repeated by default
	 */
	public static synchronized void init(Context context, int retries) {
		if (instance == null)
			instance = new Downloader(context.getApplicationContext(), retries);
	}

	public static synchronized Downloader getInstance() {
		return instance;
	}

	public void setStorageDirectories(StorageProvider directories) {
		this.storageDirectories = directories;
	}

	public StorageProvider getStorageDirectories() {
		return storageDirectories;
	}

	public void addListener(ResponseListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(ResponseListener listener) {
		listeners.remove(listener);
	}

	public void addProgressListener(ProgressListener listener) {
		if (!progressListeners.contains(listener))
			progressListeners.add(listener);
	}

	public void addRedirectListener(RedirectListener listener) {
		if (!redirectListeners.contains(listener))
			redirectListeners.add(listener);
	}

	/** Queues a request whose answer is kept in memory; returns its id. */
	public int enqueue(String name, String url, int method, byte[] body) {
		return enqueue(name, url, method, body, 0, null, false, null);
	}

	/** Queues a request with extra headers; returns its id. */
	public int enqueue(String name, String url, int method, byte[] body, int flags, HashMap headers) {
		return enqueue(name, url, method, body, flags, null, false, headers);
	}

	/**
	 * Queues a request; returns its id.
	 *
	 * @param name file name of the answer when the settings give a directory
	 * @param flags request flags (kept by the caller; no flag changes how the queue runs)
	 * @param settings where the answer goes and how the request is retried; null for memory and the
	 *            default retries
	 * @param notify whether the listeners are told of the start
	 */
	public int enqueue(String name, String url, int method, byte[] body, int flags, RequestSettings settings,
			boolean notify, HashMap headers) {
		if (settings == null)
			settings = new RequestSettings(context, retries);
		DownloadTask task = new DownloadTask(name, url, method, body, null, settings, notify ? this : new QuietStart(), this,
				this, headers);
		tasks.put(task.getId(), task);
		executor.execute(task);
		return task.getId();
	}

	/**
	 * Cancels a request. With notify, the listeners get a CANCELLED error.
	 *
	 * @param interrupt whether a transfer in progress is aborted at once
	 */
	public void cancel(int requestId, boolean interrupt, boolean notify) {
		DownloadTask task = tasks.remove(requestId);
		if (task == null)
			return;
		task.cancel(interrupt);
		if (notify) {
			for (ResponseListener listener : listeners)
				listener.onRequestError(requestId, DownloadError.CANCELLED, "cancelled", null, null);
		}
	}

	/** Cancels every request. */
	public void cancelAll(boolean interrupt, boolean notify) {
		for (Integer id : tasks.keySet())
			cancel(id, interrupt, notify);
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		switch (state) {
		case 1:
			for (ResponseListener listener : listeners)
				listener.onRequestStarted(task.getId(), task.getUrl());
			break;
		case 2:
			if (tasks.remove(task.getId()) == null)
				return;
			Header[] headers = task.getResponseHeaders();
			String path = task.getFilePath() != null ? task.getFilePath() : task.getUrl();
			for (ResponseListener listener : listeners)
				listener.onRequestComplete(task.getId(), task.getResponseBytes(), path, headers);
			saveCookies(task);
			break;
		case 3:
			if (tasks.remove(task.getId()) == null)
				return;
			for (ResponseListener listener : listeners)
				listener.onRequestError(task.getId(), task.getErrorCode(), task.getErrorMessage(), task.getResponseBytes(),
						task.getResponseHeaders());
			saveCookies(task);
			break;
		default:
			break;
		}
	}

	private void saveCookies(DownloadTask task) {
		RequestSettings settings = task.getSettings();
		if (settings.isPersistent())
			settings.save();
	}

	@Override
	public int onProgress(int requestId, long downloaded, long total) {
		int next = 0;
		for (ProgressListener listener : progressListeners)
			next = Math.max(next, listener.onProgress(requestId, downloaded, total));
		return next;
	}

	@Override
	public boolean onRedirect(int requestId, int redirectCount, String url) {
		for (RedirectListener listener : redirectListeners) {
			if (!listener.onRedirect(requestId, redirectCount, url))
				return false;
		}
		return true;
	}

	/** Passes on the end of a request but not its start. */
	private class QuietStart implements StateListener {
		@Override
		public void onStateChanged(DownloadTask task, int state) {
			if (state != 1)
				Downloader.this.onStateChanged(task, state);
		}
	}
}

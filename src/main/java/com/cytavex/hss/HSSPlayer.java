/*
 * Plays DRM-protected media, either streamed or downloaded, through an SdrmPlayerWrapper built in
 * initPlayer. This object is registered as the wrapper's listener, so it can gather statistics
 * before passing events on to the app's own listeners. An open starts from openStreaming (whose
 * server reply supplies the stream and licence URLs), openWithLicense or openDownload. The wrapper
 * then calls getPreferredModule, canProceedWithModule and initModule, which block on moduleLock or
 * drmLock while helper threads and handler tasks work. Error flags raised during that setup become
 * specific codes in onError, and session statistics go to StatsManager on pause, seek, stop,
 * completion or failure, then reset.
 */
package com.cytavex.hss;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.cytavex.hss.error.ErrorInfo;
import com.cytavex.hss.exceptions.DownloadException;
import com.cytavex.hss.listener.ChunkListener;
import com.cytavex.hss.listener.DownloadEventListener;
import com.cytavex.hss.state.DownloadState;
import com.cytavex.hss.state.ProgressStatus;
import com.cytavex.hss.state.TaggedValue;
import com.cytavex.player.LgyPlayer.AdaptiveStreamingListener;
import com.cytavex.player.LgyPlayer.ExtraInfoListener;
import com.cytavex.player.LgyPlayer.OnSubtitleEventListener;
import com.cytavex.player.LgyTrack;
import com.cytavex.player.LgyTrack.TrackType;
import com.cytavex.splayer.LgySDRMPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.splayer.SPlayerVerimatrixHandler;
import com.cytavex.tools.network.DownloadTask;
import com.cytavex.hss.utils.Base64Utils;
import com.cytavex.tools.security.utils.CUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * main class for HSS content playback.
 */
public class HSSPlayer implements OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnInfoListener,
		OnPreparedListener, ResultCallback, StateListener,
		DownloadEventListener, ChunkListener, AdaptiveStreamingListener,
		ExtraInfoListener, SPlayerModuleInitHandler, SPlayerVerimatrixHandler {

	private static boolean sdkLoaded = false;
	/**
	 * Process-wide flag, set once the Marlin runtime's initialize call has succeeded so later
	 * initModule calls skip it. It also decides whether a Marlin setup failure raises
	 * widevineError or marlinError.
	 */
	private static boolean marlinInitialized = false;
	/**
	 * Scheme UUID passed to MediaDrm for Widevine. It is also the key into mediaDrms and
	 * drmSessionIds, and the value getModuleData returns for request 4096.
	 */
	static UUID widevineUuid = UUID
			.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
	/**
	 * Process-wide guard so the constructor loads the lgyhss native library only for the first
	 * instance.
	 */
	private static boolean nativeLibsLoaded = false;
	private static boolean openSslLoaded = false;
	private Context context = null;
	MediaPlayerBackend drmPlayer = null;
	DownloadItem content = null;
	private long unusedTimestamp = -1;
	/**
	 * Id of the outstanding play/tsr request from openStreaming. -1 means none, and reply
	 * callbacks carrying any other id are ignored.
	 */
	private int urlRequestId = -1;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * True while start2 has set the download speed limit to 300. pause, stopPlayback and release
	 * put the limit back to 0 and clear this flag.
	 */
	private boolean wakeLockHeld = false;
	MediaPlayer.OnInfoListener infoListener = null;
	private ExtraInfoListener extraInfoListener = null;
	MediaPlayer.OnErrorListener errorListener = null;
	private MediaPlayer.OnPreparedListener preparedListener = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	private MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
	private OnSubtitleEventListener subtitleListener = null;
	private AdaptiveStreamingListener adaptiveStreamingListener = null;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = null;
	private PlayerEventListener sessionHandler = null;
	private ArrayList seekPoints = null;
	private long lastEventTime = 0;
	private long lastPositionTime = 0;
	/**
	 * Default licence grace period: 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. The long casts
	 * keep the product in long arithmetic, and setGracePeriod keeps later values between 0 and
	 * this amount.
	 */
	private long gracePeriod = (long) 1000 * (long) 60 * (long) 60 * (long) 24;
	private int seekPointIndex = 0;
	/**
	 * Wall-clock ms when playback last started in start2 or restarted after a seek. 0 means no
	 * session is being timed, which is what every reporting path checks before sending play
	 * statistics.
	 */
	private long playStartTime = 0;
	/**
	 * Position in ms asked for by the last seekTo, reported as play-start-position. When an open
	 * fails before playback, it is also used as the end position.
	 */
	private long seekPosition = 0;
	/**
	 * Player position in ms captured just before each report and sent as play-end-position.
	 */
	private long playEndTime = 0;
	/**
	 * True when the agent does not allow TV output, meaning checkTvOutput() must look for external
	 * displays.
	 */
	private boolean checkTvOutput = true;
	private HssRequestManager requestClient = null;
	/**
	 * Set while an open is in progress. Each open method throws IllegalStateException when it is
	 * already set; release and stopPlayback clear it.
	 */
	boolean opening = false;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private int surfaceFormat = 0;
	/**
	 * Rights end time in ms for module types other than 1. It is 0 after an open, -1 when a Marlin
	 * licence reports no expiry, and otherwise the largest licence expiry value × 1000.
	 */
	long expirationTime = -1;
	private String contentId = null;
	String streamUrl = null;
	String licenseUrl = null;
	byte[] licenseData = null;
	String widevineLicenseUrl = null;
	String playreadyLicenseUrl = null;
	String playreadyHeader = null;
	private String marlinLicenseUrl = null;
	/**
	 * Records which open path is active: 1 for openStreaming, 2 for openDownload, 3 for
	 * openWithLicense, -1 after release. The request callbacks only act in state 1, and onResult
	 * only while it is not -1.
	 */
	private int openState = -1;
	/**
	 * Seventh line of a successful play reply. Statistics send it as the c value when there is no
	 * downloaded content.
	 */
	private String remoteContentId = null;
	/**
	 * Set by canProceedWithModule for module types 1 and 2. While set, checkRights fails whenever
	 * checkRooted() returns false.
	 */
	private boolean streamingMode = false;
	private boolean verimatrixReady = false;
	String vcasUrl = null;
	String vcasKey = null;
	private MediaRouter mediaRouter = null;
	/**
	 * Ordered Integer module types. When non-null, getPreferredModule returns the first one that
	 * is also usable, and -1 if none is.
	 */
	private List preferredModules = null;
	/**
	 * Cleared when any verified native library fails to load in initPlayer. initModule then sets
	 * nothing up and returns -1, canProceedWithModule returns false, and onError reports a generic
	 * 8 as 260.
	 */
	private boolean modulesAvailable = true;
	/**
	 * Video bitrate now playing and the wall-clock ms it began; updateBitrate adds the elapsed ms
	 * to bitrateTimes on each change.
	 */
	private int currentBitrate = 0;
	private long bitrateStartTime = 0;
	/**
	 * When the current buffering spell started, 0 when not buffering. The player position at its
	 * start is the key under which its length is summed in bufferingTimes.
	 */
	long bufferingStartTime = 0;
	long bufferingPosition = 0;
	private int moduleType = -1;
	/**
	 * Maps the player position in ms where buffering began to the total buffering ms there. It is
	 * reported as the buffering value and cleared after each report.
	 */
	private HashMap bufferingTimes = new HashMap();
	/**
	 * Maps each bitrate to the total ms spent at it. It is reported as profileuse and cleared
	 * after each report.
	 */
	private HashMap bitrateTimes = new HashMap();
	private String cdnIp = null;
	/**
	 * Cumulative dropped-frame count from onExtraInfo type 512. Each report sends only the
	 * increase since lastDroppedFrames, then moves lastDroppedFrames up to it.
	 */
	private int droppedFrames = 0;
	private int lastDroppedFrames = 0;
	/**
	 * Wall-clock ms of the last open. Every report sends it as play-session, so one session's
	 * records share it.
	 */
	private long playSessionId = 0;
	/**
	 * MediaDrm instances and their session ids, keyed by scheme UUID. initModule reads the
	 * MediaDrm after its wait; closeModule releases it and removes both entries.
	 */
	HashMap mediaDrms = new HashMap();
	HashMap drmSessionIds = new HashMap();
	/**
	 * Monitor that initModule waits on while handler work creates the MediaDrm and acquires the
	 * licence.
	 */
	Object drmLock = new Object();
	private Handler handler = new PlayerMessageHandler(this);
	private boolean secureDecoding = false;
	/**
	 * True while module setup waits on fingerprints or libraries. setEnabled only stops playback
	 * when this is false; stop, stopPlayback and release clear it.
	 */
	boolean modulesWaiting = true;
	private boolean libsReady = false;
	/**
	 * These error flags are reset by each open method, and canProceedWithModule also resets three
	 * of them. onError turns a generic error 8 into a specific code from the first flag that is
	 * set, in the order it tests them.
	 */
	private boolean rightsMissing = false;
	boolean widevineError = false;
	private boolean marlinError = false;
	boolean licenseExpired = false;
	private boolean noModuleSelected = false;
	/**
	 * Monitor that canProceedWithModule waits on while its helper thread waits for fingerprints or
	 * libraries.
	 */
	Object moduleLock = new Object();

	/**
	 * Native setup of the Widevine module with the MediaDrm and its opened session id; initModule
	 * returns its result.
	 */
	private native int widevine_init_module(MediaDrm mediaDrm, byte[] session, int[] types);

	private native byte[] widevine_get_session_id(int session);

	private native int widevine_close_module(int session);

	/**
	 * Copies data into native memory and returns a long handle to it. getDidKeys and
	 * getHandshakeData use it to hand arrays to native code.
	 */
	private native long allocate_array(byte[] data, int size);

	private native boolean marlin_allowed();

	private native boolean playready_allowed();

	/**
	 * A result of 0 means success, and the first element of types is then what marlin_get_kid is
	 * given. initModule treats the result -100614 as an expired licence.
	 */
	private native int marlin_init_module(byte[] session, String url, int[] types);

	private native String marlin_get_kid(int session);

	private native int marlin_close_module(int session);

	private native long[] get_vcas(String directory, String host, String key);

	private native String get_public_key();

	private native String get_handshake_string();

	private native long get_did_password(long timestamp);

	final native int jni_get_io_callback();

	/**
	 * create a new HSS player
	 *
	 * @param context
	 *            Android context, usually the Android
	 *            {@link android.app.Activity} using the player
	 */
	public HSSPlayer(Context context) {
		this.context = context;
		this.requestClient = HssRequestManager.getInstance();

		if (!HSSPlayer.nativeLibsLoaded) {
			NativeLibLoader.loadNativeLibrary(context, "lgyhss");
			HSSPlayer.nativeLibsLoaded = true;
		}

		this.checkTvOutput = !HSSAgent.getInstance().isTvOutputEnabled();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.mediaRouter = (MediaRouter) this.context
					.getSystemService(Context.MEDIA_ROUTER_SERVICE);
		}

		// Registers with SecurityManager so setEnabled is called when sending permission changes.
		// release removes this registration, but only when a player exists.
		SecurityManager.getInstance().addListener(this);
	}

	/**
	 * Sends a failure play record (stat type 1) with code errorCode, then resets the session
	 * counters. chapterName prefers the content's legacy label, and remoteContentId is used only
	 * when there is no content. Blank values are sent as empty strings rather than left out.
	 */
	private void reportError(int errorCode, String sdrmData, String msg) {
		String userAgent = null;
		String chapterName = null;

		if (this.content != null) {
			chapterName = this.content.getLegacyLabel();
		}

		if (this.content != null) {
			userAgent = this.content.getUserAgent();
		} else if (this.remoteContentId != null) {
			chapterName = this.remoteContentId;
		}

		HashMap values = new HashMap();
		values.put("e", "player");
		values.put("m", "play");
		values.put("status", "ko");
		values.put("code", String.valueOf(errorCode));

		if (!TextUtils.isEmpty(userAgent)) {
			values.put("t", userAgent);
		} else {
			values.put("t", "");
		}
		if (!TextUtils.isEmpty(sdrmData)) {
			values.put("detail", sdrmData);
		} else {
			values.put("detail", "");
		}
		if (!TextUtils.isEmpty(msg)) {
			values.put("message", msg);
		} else {
			values.put("message", "");
		}
		values.put("v", "4.8.18(873b24f)");

		if (!TextUtils.isEmpty(chapterName)) {
			values.put("c", chapterName);
		} else {
			values.put("c", "");
		}

		// Durations and positions are sent in whole seconds by integer division, so 65,999 ms
		// becomes 65.
		if (this.playStartTime != 0) {
			values.put("play-duration", String.valueOf((System
					.currentTimeMillis() - this.playStartTime) / 1000));
		} else {
			values.put("play-duration", "0");
		}

		if (this.drmPlayer != null) {
			values.put("content-duration",
					String.valueOf(this.drmPlayer.getDuration() / 1000));
		} else {
			values.put("content-duration", "");
		}

		values.put("play-start-position",
				String.valueOf(this.seekPosition / 1000));
		values.put("play-end-position", String.valueOf(this.playEndTime / 1000));
		// Closes the time at the current bitrate so the running segment is counted before the map
		// is written out.
		this.updateBitrate(this.currentBitrate);

		// Produces bitrate:seconds pairs in ascending bitrate order, each total rounded up. For
		// example, {500000: 1500 ms, 1200000: 60000 ms} gives 500000:2,1200000:60.
		if (this.bitrateTimes.size() > 0) {
			StringBuilder sb = new StringBuilder();
			List keys = new ArrayList(this.bitrateTimes.keySet());
			Collections.sort(keys);

			for (Long rate : (List<Long>)keys) {
				if (sb.length() > 0) {
					sb.append(',');
				}

				sb.append(rate);
				sb.append(':');
				sb.append((long) Math.ceil(((Long) this.bitrateTimes
						.get(rate)) / 1000d));
			}
			values.put("profileuse", sb.toString());
		}
		// A buffering spell still running is closed first so its time is included.
		if (this.bufferingStartTime > 0) {
			endBuffering();
		}

		// Keys are positions in ms sent in seconds, except -1, which is kept as -1. For example,
		// {-1: 800, 30000: 2500} gives -1:1,30:3.
		if (this.bufferingTimes.size() > 0) {
			StringBuilder sb = new StringBuilder();
			List keys = new ArrayList<Long>(bufferingTimes.keySet());

			Collections.sort(keys);

			for (Long bufferTime : (List<Long>) keys) {
				if (sb.length() > 0) {
					sb.append(',');
				}

				sb.append(bufferTime == -1 ? -1 : bufferTime / 1000);
				sb.append(':');
				sb.append((long) Math.ceil(((Long) bufferingTimes
						.get(bufferTime)) / 1000d));
			}
			values.put("buffering", sb.toString());
		}

		if (this.cdnIp != null) {
			values.put("play-cdn-ip", this.cdnIp);
		} else {
			values.put("play-cdn-ip", "");
		}

		values.put("play-session", String.valueOf(this.playSessionId));
		values.put("frameloss",
				String.valueOf(this.droppedFrames - this.lastDroppedFrames));
		this.lastDroppedFrames = this.droppedFrames;
		StatsManager.getInstance().addStat(1, values);
		// With playStartTime reset, a later reportPlayback sends nothing for the same session. The
		// bitrate clock restarts at now for the next segment.
		this.playStartTime = 0;
		this.seekPosition = 0;
		this.playEndTime = 0;
		bitrateTimes.clear();
		bufferingTimes.clear();
		bufferingStartTime = 0;
		bufferingPosition = 0;
		bitrateStartTime = System.currentTimeMillis();
	}

	/**
	 * Sends a licence result record (stat type 2) for streamed content only, returning at once
	 * when a download is open. The stream URL is added only when a content id is known.
	 */
	private void reportLicense(boolean success, int code) {
		if (this.content != null) {
			return;
		}

		String videoTitle = null;
		String chapterName = null;
		videoTitle = this.contentId;

		if (this.remoteContentId != null) {
			chapterName = this.remoteContentId;
		}

		HashMap values = new HashMap();
		values.put("e", "player");
		values.put("m", "license");
		values.put("status", success ? "ok" : "ko");
		values.put("code", String.valueOf(code));
		values.put("v", "4.8.18(873b24f)");

		if (!TextUtils.isEmpty(videoTitle)) {
			values.put("t", videoTitle);

			if (this.streamUrl != null) {
				values.put("url", this.streamUrl);
			}
		} else {
			values.put("t", "");
		}

		if (!TextUtils.isEmpty(chapterName)) {
			values.put("c", chapterName);
		} else {
			values.put("c", "");
		}

		StatsManager.getInstance().addStat(2, values);
	}

	/**
	 * Loads the player's native libraries, creates the SdrmPlayerWrapper and wires it up. A
	 * failure of any verified library clears modulesAvailable but loading goes on, so the player
	 * is still built and later module setup fails instead. An exception clears opening and reports
	 * 0x111 (273) to errorListener with a null player.
	 */
	final void initPlayer() {
		try {
			if (!HSSPlayer.openSslLoaded) {
				NativeLibLoader.loadNativeLibrary(context, "openssl");

				if (!NativeLibLoader.loadAndVerifyLibrary(context, "avutil")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader.loadAndVerifyLibrary(context, "avcodec")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader.loadAndVerifyLibrary(context, "avformat")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader.loadAndVerifyLibrary(context, "swscale")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader.loadAndVerifyLibrary(context,
						"swresample")) {
					modulesAvailable = false;
				}

				// API 11 and above take the lgyvr40 library; older versions take lgyvr23.
				if (Build.VERSION.SDK_INT >= 11) {
					if (!NativeLibLoader.loadAndVerifyLibrary(context, "lgyvr40")) {
						modulesAvailable = false;
					}
				} else if (!NativeLibLoader.loadAndVerifyLibrary(context,
						"lgyvr23")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader
						.loadAndVerifyLibrary(context, "lgyarsles")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader.loadAndVerifyLibrary(context, "avfilter")) {
					modulesAvailable = false;
				}

				if (!NativeLibLoader.loadAndVerifyLibrary(context, "avdevice")) {
					modulesAvailable = false;
				}

				NativeLibLoader.loadNativeLibrary(context, "lgyplayer");
				NativeLibLoader.loadNativeLibrary(context, "lgysplayer");

				LgySDRMPlayer
						.setLogsEnabled(HSSAgent.allowed
								&& HSSAgent.instance.params.logEnabled);
			}

			// Player data lives under the app's files/drm directory, and the device id is passed
			// in CUtils-encoded form.
			this.drmPlayer = new SdrmPlayerWrapper(this.context,
					"/data/data/" + this.context.getPackageName()
							+ "/files/drm", CUtils.encode(HSSAuthentManager
							.getInstance().getDeviceId()));

			// A surface given to setDisplay before the player existed is applied now.
			if (this.surfaceHolder != null) {
				this.drmPlayer.setDisplay(this.surfaceHolder, this.surfaceWidth,
						this.surfaceHeight, this.surfaceFormat);
			}

			this.drmPlayer.setCustomDrmCredentialsHandler(LgyDRMHandler
					.getInstance());
			// This object is every listener except subtitles and video size, so it can record
			// statistics and remap errors before forwarding. Those two go straight to the app's
			// listeners.
			this.drmPlayer.setOnCompletionListener(this);
			this.drmPlayer.setOnPreparedListener(this);
			this.drmPlayer.setOnErrorListener(this);
			this.drmPlayer.setOnInfoListener(this);
			this.drmPlayer.setOnBufferingUpdateListener(this);
			this.drmPlayer.setAdaptiveStreamingListener(this);
			this.drmPlayer.setExtraInfoListener(this);
			this.drmPlayer.setScreenOnWhilePlaying(this.secureDecoding);
			this.drmPlayer.setOnSubtitleEventListener(this.subtitleListener);
			this.drmPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
			this.drmPlayer.setModuleHandler(this);
			this.drmPlayer.setVerimatrixHandler(this);

			// sessionHandler learns of each new underlying player together with its type.
			if (this.sessionHandler != null) {
				this.sessionHandler.onPlayerEvent(this.drmPlayer.getPlayer(),
						PlayerType.TYPE_LGYSDRMPLAYER);
			}
		} catch (Exception ex) {
			HSSLogger.error(
					"HSSPlayer",
					"exception when trying to load the Cytavex player : "
							+ ex.getMessage() + "\n" + ex.getStackTrace());
			this.opening = false;

			if (this.errorListener != null) {
				this.errorListener.onError(null, 0x111, 0);
			}
		}
	}

	/**
	 * Adds the time since bitrateStartTime to the old bitrate's total, then starts timing
	 * newBitrate. Nothing is added when timing was not running or the old bitrate is 0, as after
	 * an open resets bitrateStartTime. Example: 2000000 played from t=10,000 to t=14,000 adds 4000
	 * ms under key 2000000. Passing the current bitrate just closes the segment and restarts the
	 * clock.
	 */
	private void updateBitrate(int newBitrate) {
		if (this.bitrateStartTime > 0 && this.currentBitrate > 0) {
			long oldTime = 0;

			if (this.bitrateTimes.containsKey(Long.valueOf(this.currentBitrate))) {
				oldTime = ((Long) this.bitrateTimes.get(Long.valueOf(this.currentBitrate)));
			}

			oldTime = oldTime
					+ (System.currentTimeMillis() - this.bitrateStartTime);
			HSSLogger.debug("HSSPlayer", "we spent " + oldTime
					+ " seconds at bitrate " + this.currentBitrate);
			this.bitrateTimes.put((long) this.currentBitrate, oldTime);
		} else {
			HSSLogger.debug("HSSPlayer", "setting current bitrate to "
					+ newBitrate);
		}

		this.bitrateStartTime = System.currentTimeMillis();
		this.currentBitrate = newBitrate;
	}

	/**
	 * Adds the running buffering spell to the total for the position where it started and marks
	 * buffering as ended. It does nothing when no spell is running.
	 */
	private void endBuffering() {
		if (this.bufferingStartTime > 0) {
			long bufferTime = System.currentTimeMillis()
					- this.bufferingStartTime;
			// A wall clock moved backwards would give a negative span, which counts as 0.
			if (bufferTime < 0) {
				bufferTime = 0;
			}

			long oldTime = 0;

			if (this.bufferingTimes.containsKey(this.bufferingPosition)) {
				oldTime = (Long) bufferingTimes.get(this.bufferingPosition);
			}

			bufferingTimes.put(bufferingPosition, oldTime + bufferTime);
			bufferingStartTime = 0;
		}
	}

	/**
	 * Encrypts the string's bytes (platform default charset) with RSA OAEP, SHA-1 and MGF1, from
	 * the provider named BC. The key is a Base64 X.509 public key. Any exception gives null, which
	 * getHandshakeData passes on as null.
	 */
	private static byte[] rsaEncrypt(String sdrmData, String publicKey) {
		byte[] encryptedData = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/None/OAEPWithSHA1AndMGF1Padding",
					"BC");

			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey pubkey = factory
					.generatePublic(new X509EncodedKeySpec(Base64Utils
							.decode(publicKey)));

			cipher.init(Cipher.ENCRYPT_MODE, pubkey, new SecureRandom());
			encryptedData = cipher.doFinal(sdrmData.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encryptedData;
	}

	/**
	 * Sends a success play record (stat type 2) when a session is being timed, then resets the
	 * counters as reportError does. url is the stream URL for streaming and the download's title
	 * otherwise. t is the content id or the download's user agent, and type is download when
	 * content is set. profileuse and buffering are always present, empty when nothing was
	 * recorded.
	 */
	private void reportPlayback() {
		if (this.playStartTime > 0) {
			String contentName = null;
			String userAgent = null;
			String chapterName = null;
			String deliveryType = "streaming";
			contentName = this.contentId;
			userAgent = this.streamUrl;

			if (this.content != null) {
				chapterName = this.content.getLegacyLabel();
			}

			if (this.content != null) {
				contentName = this.content.getUserAgent();
			}

			if (this.content != null) {
				userAgent = this.content.getTitle();
			} else if (this.remoteContentId != null) {
				chapterName = this.remoteContentId;
			}

			if (this.content != null) {
				deliveryType = "download";
			}

			HashMap values = new HashMap();
			values.put("e", "player");
			values.put("m", "play");
			values.put("status", "ok");
			values.put("code", "0");
			values.put("v", "4.8.18(873b24f)");
			values.put("type", deliveryType);

			if (!TextUtils.isEmpty(userAgent)) {
				values.put("url", userAgent);
			} else {
				values.put("url", "");
			}

			if (!TextUtils.isEmpty(contentName)) {
				values.put("t", contentName);
			} else {
				values.put("t", "");
			}

			if (!TextUtils.isEmpty(chapterName)) {
				values.put("c", chapterName);
			} else {
				values.put("c", "");
			}

			values.put("detail", "");

			if (this.playStartTime != 0) {
				values.put("play-duration", String.valueOf((System
						.currentTimeMillis() - this.playStartTime) / 1000));
			} else {
				values.put("play-duration", "0");
			}

			if (this.drmPlayer != null) {
				values.put("content-duration",
						String.valueOf(this.drmPlayer.getDuration() / 1000));
			} else {
				values.put("content-duration", "");
			}

			values.put("play-start-position",
					String.valueOf(this.seekPosition / 1000));
			values.put("play-end-position",
					String.valueOf(this.playEndTime / 1000));
			this.updateBitrate(this.currentBitrate);

			if (this.bitrateTimes.size() > 0) {
				StringBuilder sb = new StringBuilder();
				List keys = new ArrayList(this.bitrateTimes.keySet());
				Collections.sort(keys);

				for (Long rate : (List<Long>)keys) {
					if (sb.length() > 0) {
						sb.append(',');
					}

					sb.append(rate);
					sb.append(':');
					sb.append((long) Math.ceil(((Long) this.bitrateTimes
							.get(rate)) / 1000d));
				}

				values.put("profileuse", sb.toString());
			} else {
				values.put("profileuse", "");
			}

			if (this.bufferingStartTime > 0) {
				endBuffering();
			}

			if (this.bufferingTimes.size() > 0) {
				StringBuilder sb = new StringBuilder();
				List keys = new ArrayList(bufferingTimes.keySet());
				Collections.sort(keys);

				for (Long time : (List<Long>)keys) {
					if (sb.length() > 0) {
						sb.append(',');
					}

					sb.append((time == -1) ? -1 : time / 1000);
					sb.append(':');
					sb.append((long) Math.ceil(((Long) bufferingTimes
							.get(time)) / 1000d));
				}

				values.put("buffering", sb.toString());
			} else {
				values.put("buffering", "");
			}

			if (this.cdnIp != null) {
				values.put("play-cdn-ip", this.cdnIp);
			} else {
				values.put("play-cdn-ip", "");
			}

			values.put("play-session", String.valueOf(this.playSessionId));
			values.put("frameloss",
					String.valueOf(this.droppedFrames - this.lastDroppedFrames));
			this.lastDroppedFrames = this.droppedFrames;
			StatsManager.getInstance().addStat(2, values);
			this.playStartTime = 0;
			this.seekPosition = 0;
			this.playEndTime = 0;
			bitrateTimes.clear();
			bufferingTimes.clear();
			bufferingStartTime = 0;
			bufferingPosition = 0;
			bitrateStartTime = System.currentTimeMillis();
		}

		// playStartTime is cleared even when nothing was sent; callers that keep timing, such as
		// seekTo, set it again afterwards.
		this.playStartTime = 0;
	}

	/**
	 * Posts StreamingOpenTask so the open runs on the handler after the caller returns. It uses
	 * streamUrl, licenseUrl and licenseData as set by openStreaming's reply or by openWithLicense.
	 */
	private void startOpening() {
		HSSLogger.info("HSSPlayer", "custom url for license: " + this.licenseUrl);
		HSSLogger.info("HSSPlayer", "opening : " + this.streamUrl);
		if (this.licenseData != null && this.licenseData.length > 0) {
			HSSLogger.debug("HSSPlayer", "we have custom data");
		}
		handler.post(new StreamingOpenTask(this));
	}

	/**
	 * Returns false and posts a failure task when playback must not go on. Otherwise, if rights
	 * have an end time, it schedules message 100 for when they end plus grace. With no player it
	 * returns true without checking anything.
	 */
	final boolean checkRights() {
		boolean canPlay = true;
		long actualGracePeriod = this.gracePeriod;

		if (this.drmPlayer != null) {
			// For downloads with a known duration, the grace period becomes the content's length,
			// for example 5,400,000 ms for a 90-minute item.
			if ((this.content != null) && (this.drmPlayer.getDuration() > 0)) {
				actualGracePeriod = this.drmPlayer.getDuration();
			}

			// When streamingMode is set (by canProceedWithModule for module types 1 and 2) and
			// checkRooted() returns false, errorListener gets 288 and ResourceMissingTask is
			// posted.
			if (this.streamingMode
					&& !SecurityManager.getInstance().checkRooted()) {
				// Exceptions from the app's listener are ignored, so the failure task is still
				// posted and false returned.
				try {
					if (this.errorListener != null) {
						this.errorListener.onError(null, 288, 0);
					}
				} catch (Exception e) {
				}

				handler.post(new ResourceMissingTask(this));
				canPlay = false;
			} else if ((this.getRightsExpiration() > 0)
					&& (this.getRightsExpiration() + actualGracePeriod < (ServerClock
					.getInstance().getTime2()))) {
				HSSLogger
						.error("HSSPlayer", "rights expired on "
								+ this.getRightsExpiration() + ", it is "
								+ ServerClock.getInstance().getTime2()
								+ " and we had a grace period of "
								+ actualGracePeriod
								+ " error listener set ? "
								+ (this.errorListener != null));

				try {
					if (this.errorListener != null) {
						this.errorListener.onError(null, 258, 0);
					}
				} catch (Exception ignored) {
				}

				handler.post(new ResourceLoadErrorTask(this));
				HSSLogger.error(
						"HSSPlayer",
						"still have error listener ? "
								+ (this.errorListener != null));
				canPlay = false;
			} else if (this.getRightsExpiration() > 0) {
				HSSLogger.debug("HSSPlayer", "bonus time is "
						+ actualGracePeriod + " and must stop at "
						+ this.getRightsExpiration());
				// Replaces any earlier timer. The delay is grace plus the time left until the
				// player's licence end date, e.g. 86,400,000 + 3,600,000 = 90,000,000 ms when one
				// hour remains.
				handler.removeMessages(100);
				handler.sendEmptyMessageDelayed(
						100,
						actualGracePeriod
								+ (this.drmPlayer.getLicenseEndDate() - (HSSAgent
								.getTime())));
			}
		}

		return canPlay;
	}

	/**
	 * returns false when an external display is in use; otherwise schedules
	 * a new check and returns true
	 */
	@SuppressLint("NewApi")
	final boolean checkTvOutput() {
		if (this.checkTvOutput) {
			boolean external = false;

			// Only on API 18 and above does a presentation display on the selected live-video
			// route count as external; on older versions the HDMI check alone decides.
			if ((Build.VERSION.SDK_INT >= 18)) {
				MediaRouter.RouteInfo rte = this.mediaRouter
						.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

				if ((rte != null) && (rte.getPresentationDisplay() != null)) {
					external = true;
				}
			}

			if (!external) {
				if (!HdmiDetector.getInstance().isDisplayConnected()) {
					// With no external display, the check repeats through message 101 every 5,000
					// ms, replacing any pending one.
					this.handler.removeMessages(101);
					this.handler.sendEmptyMessageDelayed(101,
							5 * 1000);
					return true;
				}
			}

			// An external route or a connected HDMI display posts PlaybackFailureTask, told which
			// case it was, and returns false. The open methods then throw or return false.
			this.handler.post(new PlaybackFailureTask(this, external));
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Closes the timed session with the current position before pausing, so a later start2 begins
	 * a new record, and lifts the download speed limit. Returns -1 without a player, otherwise the
	 * player's pause result.
	 */
	public int pause() {
		if (this.drmPlayer == null) {
			return -1;
		} else {
			if (this.playStartTime > 0) {
				this.playEndTime = this.drmPlayer.getPosition();
				this.reportPlayback();
			}
			if (this.wakeLockHeld) {
				DownloadTask.setSpeedLimit(0);
				this.wakeLockHeld = false;
			}
			return this.drmPlayer.pause();
		}
	}

    /**
     * returns the index of the selected track of the given type.
     *
     * @return the selected track index or -1 if there is no player
     */
    public int getSelectedTrackIndex(TrackType trackType) {
        if (drmPlayer != null){
        	return drmPlayer.getSelectedTrackIndex(trackType);
        }
        return -1;
    }

	/**
	 * Tears down a module that initModule set up. Type 3 closes the native session's MediaDrm
	 * session if one exists, drops the event listener, releases the MediaDrm and removes both map
	 * entries before the native close. Type 4 only closes natively; any other type returns -1.
	 */
	@Override
	@TargetApi(18)
	public int closeModule(int moduleType, int moduleData) {
		switch (moduleType) {
			case 3: {
				MediaDrm drm = (MediaDrm) mediaDrms.get(widevineUuid);
				byte[] session = this.widevine_get_session_id(moduleData);
				if (null != session) {
					drm.closeSession(session);
				}
				drm.setOnEventListener(null);
				drm.release();
				mediaDrms.remove(widevineUuid);
				drmSessionIds.remove(widevineUuid);
				return this.widevine_close_module(moduleData);
			}
			case 4:
				return marlin_close_module(moduleData);
			default:
				return -1;
		}
	}

	/**
	 * Sets up a DRM module for the player and returns the native module result, or -1. Type 4
	 * prepares the Marlin runtime and returns directly. Types 3 and 769 go on to the shared
	 * MediaDrm path, 769 first rewriting its data into a Widevine header. The calling thread
	 * blocks twice on drmLock while handler work runs; on the thread that runs that handler, the
	 * waits would block the very work they wait for.
	 */
	@Override
	@SuppressLint("NewApi")
	@TargetApi(18)
	public int initModule(int moduleType, byte[] sdrmData, int[] moduleData) {
		int result = -1;
		// The generic licence URL only applies to streamed content; for a download tempUrl stays
		// null.
		String tempUrl = null;
		if (this.content == null) {
			tempUrl = this.licenseUrl;
		}

		HSSLogger.debug("HSSPlayer", "initModule " + moduleType);

		// With modulesAvailable false, nothing is set up and -1 is returned.
		if (!this.modulesAvailable) {
		} else {
			this.moduleType = moduleType;
			switch (moduleType) {
				case 3: {
					break;
				}
				case 4: {
					HSSLogger.debug("HSSPlayer", "will init Marlin");
					String url = tempUrl;
					// A URL from setMarlinLicenseUrl takes precedence.
					if (this.marlinLicenseUrl != null) {
						url = this.marlinLicenseUrl;
					}
					try {
						// The runtime is reached by reflection, so a missing class or method lands
						// in the catch and returns -1. initialize runs once per process with the
						// app's files directory, and personalize only runs when not yet
						// personalized.
						Class mc = Class.forName("com.intertrust.wasabi.Runtime");
						if (!HSSPlayer.marlinInitialized) {
							java.lang.reflect.Method init = mc.getMethod("initialize", String.class);
							init.invoke(null, context.getFilesDir().getAbsolutePath());
							HSSPlayer.marlinInitialized = true;
						}
						java.lang.reflect.Method m = mc.getMethod("isPersonalized");
						Boolean b = (Boolean) m.invoke(null, (Object[]) null);
						if (!(boolean) b) {
							HSSLogger.debug("HSSPlayer", "will personalize Marlin");
							m = mc.getMethod("personalize");
							m.invoke(null);
						}
						HSSLogger.debug("HSSPlayer", "Marlin OK");
					} catch (Exception e) {
						e.printStackTrace();
						// Which flag is raised depends on whether initialize had already
						// succeeded; onError maps the two to 257 and 259.
						if (HSSPlayer.marlinInitialized) {
							this.widevineError = true;
						} else {
							this.marlinError = true;
						}
						HSSLogger.error("HSSPlayer", "could not initialize Marlin: " + e.getMessage());
						return -1;
					}
					result = this.marlin_init_module(sdrmData, url, moduleData);
					if (result == 0) {
						try {
							// On success, the licences for the content's key id set
							// expirationTime. Any licence returning -1 means no expiry (-1);
							// otherwise the largest value × 1000 is kept, so values 30 and 45 give
							// 45,000. An exception here only logs.
							String kid = this.marlin_get_kid(moduleData[0]);
							HSSLogger.debug("HSSPlayer", "KID for content: " + kid);
							Class sc = Class.forName("com.intertrust.wasabi.licensestore.LicenseStore");
							Class lc = Class.forName("com.intertrust.wasabi.licensestore.License");
							java.lang.reflect.Method m = sc.getMethod("findLicensesByContentIds", String[].class);
							Object[] licenses = (Object[]) m.invoke(sc.newInstance(), (Object) (new String[]{kid}));
							if (null == licenses || licenses.length == 0) {
								this.expirationTime = -1;
							}
							m = lc.getMethod("getExpirationData");
							int fExpirationTime = 0;
							for (Object license : licenses) {
								Integer exp = (Integer) m.invoke(license);
								if (exp == -1) {
									fExpirationTime = -1;
									break;
								}
								if (exp > fExpirationTime) {
									fExpirationTime = exp;
								}
							}
							if (fExpirationTime < 0) {
								this.expirationTime = -1;
							} else {
								this.expirationTime = fExpirationTime * 1000L;
							}
						} catch (Exception e) {
							HSSLogger.error("HSSPlayer", "could not get license information for Marlin");
							e.printStackTrace();
						}
					} else {
						HSSLogger.error("HSSPlayer", "could not init marlin: " + result);
						// This single result code marks the licence as expired, which onError maps
						// to 258.
						if (result == -100614) {
							this.licenseExpired = true;
						}

					}
					return result;
				}
				case 769: {
					// Bytes after the first 10 are read as UTF-16 text. The 24 characters after
					// <KID> are Base64 that decode to the 16 key id bytes when the last two are
					// padding. Any failure only logs, and the data then passes on unchanged, as
					// does data of 10 bytes or fewer.
					if ((sdrmData != null) && (sdrmData.length > 10)) {
						try {
							String hdr = new String(sdrmData, 10, sdrmData.length - 10, Charset.forName("UTF-16"));
							HSSLogger.info("HSSPlayer", "trying to use Widevine with a Playready header: "
									+ hdr);
							int idx = hdr.indexOf("<KID>");
							byte[] kid = Base64Utils.decode(hdr.substring(idx + 5, idx + 5 + 24));
							// Widevine header holding the PlayReady KID, with the
							// byte order of the GUID's first three fields swapped
							ByteArrayOutputStream wvh = new ByteArrayOutputStream(20);
							// Four fixed bytes come first, then the 16 key id bytes with bytes 8
							// to 15 in their own order: 20 bytes in all, matching the buffer's
							// initial size.
							wvh.write(8);
							wvh.write(1);
							wvh.write(0x12);
							wvh.write(0x10);
							wvh.write(kid[3]);
							wvh.write(kid[2]);
							wvh.write(kid[1]);
							wvh.write(kid[0]);
							wvh.write(kid[5]);
							wvh.write(kid[4]);
							wvh.write(kid[7]);
							wvh.write(kid[6]);
							wvh.write(kid[8]);
							wvh.write(kid[9]);
							wvh.write(kid[10]);
							wvh.write(kid[11]);
							wvh.write(kid[12]);
							wvh.write(kid[13]);
							wvh.write(kid[14]);
							wvh.write(kid[15]);
							sdrmData = wvh.toByteArray();
						} catch (Exception e) {
							HSSLogger.error("HSSPlayer", "could not use Widevine with Playready Header");
						}
					}

					break;
				}
				default: {
					return -1;
				}
			}

			// Message 102 carrying the Widevine UUID goes to the handler, and this thread waits
			// until drmLock is notified, then reads the MediaDrm from mediaDrms. An interrupt ends
			// the wait early, and a missing entry gives -1.
			synchronized (this.drmLock) {
				this.handler.sendMessage(this.handler.obtainMessage(102, HSSPlayer.widevineUuid));
				try {
					this.drmLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			MediaDrm drm = (MediaDrm) mediaDrms.get(widevineUuid);
			if (drm == null) {
				HSSLogger.error("HSSPlayer", "could not get MediaDrm for Widevine");
				result = -1;
			} else {
				try {
					// A new session is opened and LicenseAcquireTask posted with it and the module
					// data. After the second wait, any error flag set meanwhile makes the result
					// -1; otherwise the native module is set up with that session.
					byte[] dataPayload = drm.openSession();
					synchronized (this.drmLock) {
						this.handler.post(new LicenseAcquireTask(this, drm, dataPayload, sdrmData));
						try {
							this.drmLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (this.widevineError || this.marlinError || this.licenseExpired) {
						HSSLogger.error("HSSPlayer", "DRM widevine session failed");
						result = -1;
					} else {
						HSSLogger.debug("HSSPlayer", "DRM widevine session opened");
						result = this.widevine_init_module(drm, dataPayload, moduleData);
					}
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
			}
		}

		return result;
	}

    /**
     * select a track to be displayed on screen
     *
     * @param trackType
     *            type of the track to be selected
     * @param track
     *            index of the track of the given type to select.
     * @return true if a track was selected, otherwise false.
     */
    public boolean selectTrack(TrackType trackType, int track)
    {
    	if (drmPlayer != null){
    		return drmPlayer.selectTrack(trackType, track);
    	}
    	return false;
    }

	/**
	 * Chooses the module the player should use from those it supports. Type 1 needs
	 * playready_allowed(), liblgymsdrm.so present and a generic or PlayReady URL. Type 4 likewise
	 * needs libWasabiJni.so and a generic or Marlin URL. Type 3 needs API 18, MediaDrm support for
	 * the Widevine UUID and a generic or Widevine URL. Other types are never picked.
	 */
	@Override
	@TargetApi(18)
	public int getPreferredModule(int[] supportedModules) {
		HSSLogger.debug("HSSPlayer", "get prefered module");
		boolean allowMarlin = marlin_allowed()
				&& (new File(this.context.getApplicationInfo().nativeLibraryDir
				+ "/libWasabiJni.so")).exists()
				&& ((this.marlinLicenseUrl != null) || (this.licenseUrl != null));
		boolean allowPlayready = playready_allowed()
				&& (new File(this.context.getApplicationInfo().nativeLibraryDir
				+ "/liblgymsdrm.so")).exists()
				&& ((this.licenseUrl != null) || (this.playreadyLicenseUrl != null));
		boolean allowWidevine = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& MediaDrm.isCryptoSchemeSupported(widevineUuid)
				&& ((this.licenseUrl != null) || (this.widevineLicenseUrl != null));
		ArrayList mods = new ArrayList();

		// Usable types are kept in the player's order without duplicates. Example: supported [3,
		// 1, 3] with both allowed gives [3, 1]; with no preferredModules the result is 3, with
		// preferredModules [1, 3] it is 1.
		if (supportedModules != null) {
			for (int val : supportedModules) {
				HSSLogger.debug("HSSPlayer", "one module is " + val);
				if ((val == 1) && allowPlayready
						&& !mods.contains(val)) {
					mods.add(val);
				} else if ((val == 4) && allowMarlin
						&& !mods.contains(val)) {
					mods.add(val);
				} else if ((val == 3)
						&& allowWidevine && !mods.contains(val)) {
					mods.add(val);
				}
			}
		}

		// When preferredModules is set but matches nothing, the first usable type is not taken and
		// the method ends with -1.
		if (this.preferredModules != null) {
			for (Object o : this.preferredModules) {
				Integer val = (Integer) o;
				if (mods.contains(val)) {
					return val;
				}
			}
		} else if (mods.size() > 0) {
			return (Integer) mods.get(0);
		}

		// noModuleSelected is set only when no module error or expiry was raised, so onError's 336
		// does not hide those codes.
		if (!licenseExpired && !this.widevineError && !this.marlinError) {
			this.noModuleSelected = true;
		}

		HSSLogger.warn("HSSPlayer", "no module selected");
		return -1;
	}

	/**
	 * Answers the player's data requests for type 3 only: 4096 gives the Widevine UUID and 4097
	 * the native session id for moduleId. Anything else gives null.
	 */
	@Override
	public Object getModuleData(int moduleType, int moduleId, int dataRequested) {
		HSSLogger.info("HSSPlayer", "get specific data " + dataRequested
				+ " for module " + moduleType);

		switch (moduleType) {
			case 3:
				switch (dataRequested) {
					case 4096:
						return HSSPlayer.widevineUuid;
					case 4097:
						return this.widevine_get_session_id(moduleId);
					default:
						return null;
				}
			default:
				return null;
		}
	}

    /**
     * set a new grace period for license check
     *
     * @param newGrace grace period, in milliseconds, kept between 0 and one day
     */
    public void setGracePeriod(long newGrace)
    {
    	// Example: 100,000,000 becomes 86,400,000, -5 becomes 0 and 3,600,000 is kept; the int
    	// product 86,400,000 stays within int range.
    	if (newGrace > 1000 * 60 * 60 * 24)
    	{
    		gracePeriod = 1000 * 60 * 60 * 24;
    	}
    	else if (newGrace < 0)
    	{
    		gracePeriod = 0;
    	}
    	else
    	{
    		gracePeriod = newGrace;
    	}
    }

    /**
     * sets a listener to be notified of the buffering events of the SDRM
     * player.
     *
     * @param listener
     *            a listener to notify of buffering events
     */
    public void setBufferingListener(
            MediaPlayer.OnBufferingUpdateListener listener)
    {
        this.bufferingListener = listener;
    }

    /**
     * sets a listener to notify of the end of playback of the content being
     * opened.
     *
     * @param listener
     *            a listener to notify of the end of playback
     */
    public void setCompletionListener(
            OnCompletionListener listener)
    {
        this.completionListener = listener;
    }

    /**
     * sets a listener to notify of the subtitle events for the content being
     * opened.
     *
     * @param listener
     *            a listener to notify of subtitle events, will be
     *            propagated to the SDRM player
     */
    public void setSubtitleListener(OnSubtitleEventListener listener)
    {
        this.subtitleListener = listener;

        // A player that already exists gets the new listener at once; otherwise initPlayer passes
        // it on later.
        if (this.drmPlayer != null)
        {
        	this.drmPlayer.setOnSubtitleEventListener(this.subtitleListener);
        }
    }

    /**
     * sets a listener to notify of playback errors of the content being
     * opened.
     *
     * @param listener
     *            a listener to notify of errors
     */
    public void setErrorListener(
            OnErrorListener listener)
    {
        this.errorListener = listener;
    }

    /**
     * sets a listener to notify of the info events of the SDRM player. May be
     * called before or after a content is opened.
     *
     * @param listener
     *            a listener to notify of player events
     */
    public void setInfoListener(
            OnInfoListener listener)
    {
        this.infoListener = listener;
         if (this.drmPlayer != null){
        	this.drmPlayer.setOnInfoListener(this.infoListener);
        }
    }

    /**
     * sets a listener to notify of the prepared event of the SDRM player.
     *
     * @param listener
     *            a listener to notify of the prepared event
     */
    public void setPreparedListener(
            OnPreparedListener listener)
    {
        this.preparedListener = listener;
    }

    /**
     * sets a listener to notify of the video size for the content being
     * opened.
     *
     * @param listener
     *            a listener to notify of video size change events,
     *            will be propagated to the player
     */
    public void setVideoSizeListener(
            OnVideoSizeChangedListener listener)
    {
        this.videoSizeListener = listener;

        // As with subtitles, initPlayer passes the stored listener to a player created later.
        if (this.drmPlayer != null)
        {
        	this.drmPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
        }
    }

    /**
     * set the surface where to display the video content. May be called
     * before or after a content is opened.
     *
     * @param holder
     *            a previously created
     *            {@link android.view.SurfaceHolder} to render video in the
     *            Android UI
     * @param width width of the surface
     * @param height height of the surface
     * @param format format of the surface
     */
    public void setDisplay (SurfaceHolder holder, int width, int height, int format)
    {
    	this.surfaceHolder = holder;
    	this.surfaceWidth = width;
    	this.surfaceHeight = height;
    	this.surfaceFormat = format;

    	// The values are also stored so initPlayer can apply the surface to a player created
    	// later.
    	if (this.drmPlayer != null){
    		this.drmPlayer.setDisplay(this.surfaceHolder, width, height, format);
    	}
    }

	/**
	 * initPlayer tells this listener about each new underlying player and its type.
	 */
	public void setPlayerEventListener(PlayerEventListener listener) {
		this.sessionHandler = listener;
	}

	/**
	 * Failure callback for requests. It acts only for the outstanding play request, and only while
	 * a streaming open (state 1) is in progress. It records seekPosition as the end, reports code
	 * 256 with error.code as detail, and posts ContentErrorTask.
	 */
	@Override
	public void onPartReceived(int requestId, ErrorInfo error) {
		if (requestId == this.urlRequestId) {
			// The id is cleared first, so a later callback with the same id is ignored.
			this.urlRequestId = -1;
			if ((this.openState == 1) && this.opening) {
				this.playEndTime = this.seekPosition;
				this.stopPlayback();
				HSSLogger.error("HSSPlayer",
						"error when asking url for streaming");
				this.reportError(256,
						String.valueOf(error.code), "hss request error");
				this.handler
						.post(new ContentErrorTask(this));
			}
		}
	}

	/**
	 * Result of the library and fingerprint work started in canProceedWithModule. Type 3 with all
	 * libraries present sets libsReady and clears modulesWaiting, unless the open was released
	 * meanwhile. Type 4, or type 3 with libraries still missing, stops playback, reports 257,
	 * posts ResourceTimeoutTask and releases, while an open is still active.
	 */
	@Override
	public void onResult(int type, Object payload) {
		if ((type == 3)
				&& HSSLibraryManager.getInstance().hasAllLibs2()) {

			HSSLogger.info("HSSPlayer", "fingerprint/libs complete");

			// Unregistered on both outcomes; the next canProceedWithModule that finds libraries
			// missing registers again.
			HSSLibraryManager.getInstance().removeListener(this);

			if (this.openState == -1) {
				HSSLogger.error("HSSPlayer",
						"fingerprint/libs complete but no longer opening");
			} else {
				this.libsReady = true;
				this.modulesWaiting = false;
			}
		} else if ((type == 4)
				|| (type == 3)) {
			HSSLogger.error("HSSPlayer",
					"could not retrieve libs or do fingerprint");
			HSSLibraryManager.getInstance().removeListener(this);

			if (this.openState != -1) {
				this.playEndTime = this.seekPosition;
				this.stopPlayback();
				this.reportError(257, null,
						null);
				this.handler
						.post(new ResourceTimeoutTask(this));
				this.release();
			}
		}
	}

	@Override
	public void onDataReceived(int requestId, byte[] payload, String mimeType) {
		if (requestId == this.urlRequestId) {
			// A reply arriving after release or during another kind of open is logged and dropped,
			// and its request id stays current.
			if (!opening || (openState != 1)) {
				HSSLogger.error("HSSPlayer", "received url but not opening");
			} else {
				this.urlRequestId = -1;
				String userAgent = null;
				String mediaTitle = null;
				String sessionId = null;
				try {
					String[] results = new String(payload).split("\n");

					if ((results.length > 0)
							&& "ok".equalsIgnoreCase(results[0])) {
						if (results.length > 1) {
							userAgent = results[1];
						}

						if (results.length > 4) {
							mediaTitle = results[4];
						}

						if (results.length > 5) {
							sessionId = results[5];
						}

						if (results.length > 6) {
							this.remoteContentId = results[6];
						}
					} else {
						// A reply starting with E carries a decimal error number: E42 gives 42, E0
						// gives -1, and a missing or unparseable number stays 0. It is reported
						// with code 256 and passed to errorListener as extra.
						int errorId = 0;
						if ((results.length > 0) && results[0].startsWith("E")) {
							try {
								errorId = Integer
										.parseInt(results[0].substring(1), 10);
								if (errorId == 0) {
									errorId = -1;
								}
							} catch (Exception ignored) {
							}
						}

						this.playEndTime = this.seekPosition;

						this.reportError(256,
								String.valueOf(errorId), "playback error");
						this.stopPlayback();

						if (this.errorListener != null) {
							this.errorListener.onError(null,
									256, errorId);
						}

						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.playEndTime = this.seekPosition;
					this.reportError(256, "-1",
							"playback error : " + e.getMessage());
					this.stopPlayback();
					handler.post(new StreamUrlParseErrorTask(this));
				}

				// An empty or missing stream URL fails the open with EmptyStreamUrlTask. Otherwise
				// buffering is shown as complete before the open is posted.
				if (TextUtils.isEmpty(userAgent)) {
					HSSLogger.error("HSSPlayer", "error getting streaming url");
					this.playEndTime = this.seekPosition;
					this.stopPlayback();
					this.reportError(256, "-1",
							"playback error : stream url is empty");
					this.handler
							.post(new EmptyStreamUrlTask(this));
				} else {
					HSSLogger
							.info("HSSPlayer", "custom url for license: " + mediaTitle);
					HSSLogger.info("HSSPlayer", "opening : " + userAgent);
					this.streamUrl = userAgent;
					this.licenseUrl = mediaTitle;
					this.licenseData = (sessionId != null) ? sessionId
							.getBytes() : null;
					if (bufferingListener != null)
						bufferingListener.onBufferingUpdate(null, 100);
					startOpening();
				}
			}
		}
	}

	@Override
	public void onProgress(DownloadItem download, long loaded, long total,
			double speed) {
	}

	@Override
	public void onValueChanged(DownloadItem download, TaggedValue info) {
	}

	/**
	 * Releases the player when the download being played starts being removed.
	 */
	@Override
	public void onStateChanged(DownloadItem download, DownloadState state) {
		if ((this.content != null)
				&& (download.getDownloadId() == this.content.getDownloadId())
				&& (state == DownloadState.REMOVING)) {
			this.release();
		}
	}

	@Override
	public void onStatusChanged(DownloadItem download, ProgressStatus status) {
	}

	public void setAdaptiveStreamingListener(
            AdaptiveStreamingListener listener)
    {
        this.adaptiveStreamingListener = listener;
    }

    /**
     * opens a streaming content for playback
     *
     * If this method fails, the OnErrorListener.onError callback will be
     * notified with a reason.
     *
     * @param engine
     *            identifier of the content to be played
     * @throws IllegalStateException
     *             if already opening a content or if the TV output is on
     */
	synchronized public void openStreaming(String engine) {
		if (this.opening) {
			throw new IllegalStateException("Already opening a content");
		}

		// checkTvOutput() has already posted PlaybackFailureTask when it returns false, so the
		// caller gets both that task and the exception.
		if (!this.checkTvOutput()) {
			throw new IllegalStateException("TV Output is on");
		}

		// Per-open state is reset before the request, so flags from a previous open cannot change
		// this one's error mapping.
		this.remoteContentId = null;
		this.content = null;
		this.opening = true;
		this.openState = 1;
		this.contentId = engine;
		this.noModuleSelected = false;
		this.streamingMode = false;
		this.licenseExpired = false;
		this.rightsMissing = false;
		this.marlinError = false;
		this.widevineError = false;
		this.moduleType = -1;
		this.expirationTime = 0;

		// A session still being timed is reported with its last position before the counters are
		// reset.
		if ((this.drmPlayer != null) && (this.playStartTime > 0)) {
			this.playEndTime = this.drmPlayer.getPosition();
			this.reportPlayback();
		}

		this.bitrateStartTime = 0;
		this.cdnIp = null;
		this.playSessionId = System.currentTimeMillis();
		this.droppedFrames = 0;
		this.lastDroppedFrames = 0;
		this.seekPosition = 0;

		// Only a player that is not an SdrmPlayerWrapper is released here; an existing
		// SdrmPlayerWrapper is kept.
		if ((this.drmPlayer != null)
				&& !(this.drmPlayer instanceof SdrmPlayerWrapper)) {
			this.release();
		}
		if (this.bufferingListener != null)
			this.bufferingListener.onBufferingUpdate(null, 0);
		this.requestClient.addListener(this);
		HashMap params = new HashMap();
		HashMap headers = new HashMap();
		headers.put("X-Lgy-Hss-Rom-Id", HSSAuthentManager.getInstance()
				.getUserAgent());

		params.put("delivery", "streaming");
		params.put("t", this.contentId);
		params.put("m", "play");
		params.put("e", "play");

		// Info 257 goes to the app's listener before the request is queued.
		if (infoListener != null) {
			this.infoListener.onInfo(null, 257, 0);
		}
		// Registered just above, this object receives onDataReceived or onPartReceived for this
		// request. The returned id is kept so callbacks for other requests are ignored.
		this.urlRequestId = this.requestClient.enqueueRequest("play",
				"play/tsr", null, params, headers, null);
	}

	/** A Widevine provisioning or licence request could not be made: the Widevine module fails. */
	final void resetLicenseState() {
		// initModule tests this after its licence wait and returns -1. onError then reports a
		// generic 8 as 257 unless an earlier mapping matched.
		this.widevineError = true;
	}

	/** The licence server gave no playable licence: the licence counts as expired. */
	final void updateLicenseState() {
		// Tested the same way in initModule; onError maps a generic 8 to 258 when no earlier cause
		// matched.
		this.licenseExpired = true;
	}

	/** A licence answer arrived with no Widevine session left to take it. */
	static void handleMissingDrmSession(HSSPlayer player) {
		player.widevineError = true;
	}

	/** The stream is being opened: buffering starts. */
	static void onOpenStarted(HSSPlayer player) {
		if (player.bufferingListener != null)
			player.bufferingListener.onBufferingUpdate(null, 0);
	}

	/** A download has been handed to the player: buffering starts. */
	static void onOpenComplete(HSSPlayer player) {
		onOpenStarted(player);
	}

	/**
	 * Stored for getVcasKeys, which passes them to native code when the player asks for keys.
	 */
	public void setVcasCredentials(String host, String key) {
		this.vcasUrl = host;
		this.vcasKey = key;
	}

	/**
	 * Opens a stream whose URL, licence URL and licence data are already known, without
	 * openStreaming's server request. The state resets match openStreaming, openState becomes 3,
	 * and the open is posted through startOpening. Throws IllegalStateException when already
	 * opening or when an external display is found.
	 */
	synchronized public void openWithLicense(String streamingUrl,
			String licenseUrl, byte[] data) {
		if (this.opening) {
			throw new IllegalStateException("Already opening a content");
		}

		if (!this.checkTvOutput()) {
			throw new IllegalStateException("TV Output is on");
		}

		this.opening = true;
		this.noModuleSelected = false;
		this.content = null;
		this.contentId = null;
		this.remoteContentId = null;
		this.streamingMode = false;
		this.licenseExpired = false;
		this.rightsMissing = false;
		this.marlinError = false;
		this.widevineError = false;
		this.moduleType = -1;
		this.expirationTime = 0;

		if ((this.drmPlayer != null) && (this.playStartTime > 0)) {
			this.playEndTime = this.drmPlayer.getPosition();
			this.reportPlayback();
		}

		this.bitrateStartTime = 0;
		this.cdnIp = null;
		this.playSessionId = System.currentTimeMillis();
		this.droppedFrames = 0;
		this.lastDroppedFrames = 0;
		this.seekPosition = 0;

		if ((this.drmPlayer != null)
				&& !(this.drmPlayer instanceof SdrmPlayerWrapper)) {
			this.release();
		}

		this.openState = 3;
		this.streamUrl = streamingUrl;
		this.licenseUrl = licenseUrl;
		this.licenseData = data;
		startOpening();
	}

	/**
	 * SecurityManager callback. When sending is not allowed and no module setup is waiting,
	 * playback stops, onError(null, 8, 0) maps to 320 if blocked or 321 otherwise, and the player
	 * is released. In every other case only modulesWaiting is cleared.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (!SecurityManager.getInstance().canSend() && !this.modulesWaiting) {
			this.stopPlayback();
			this.onError(null, 8, 0);
			this.release();
		} else {
			this.modulesWaiting = false;
		}
	}

	/**
	 * Decides whether setup may go on for the module type the player picked, possibly blocking
	 * until fingerprints or libraries arrive. It returns true only for types 1 and 2 with sending
	 * allowed, checkRooted() true and modules available. Type 1 also needs its libraries, which
	 * are fetched here when missing.
	 */
	@Override
	public boolean canProceedWithModule(int moduleType) {
		boolean result = false;
		HSSLogger.debug("HSSPlayer", "can proceed with module " + moduleType + "?");

		// The three error flags are reset so each module attempt starts clear.
		this.widevineError = false;
		this.marlinError = false;
		this.licenseExpired = false;

		if (!SecurityManager.getInstance().canSend()
				|| SecurityManager.getInstance().shouldResend()) {
			if (NetworkStateMonitor.getInstance().isConnected()) {
				this.modulesWaiting = true;
				Thread t = new FingerprintWaitThread(this);
				HSSLogger.debug("HSSPlayer", "will start waiting thread");

				// The thread starts while this thread holds moduleLock, so any notify it makes
				// under that lock can only arrive after wait has released the lock. Fingerprints
				// are sent in between. Without a network connection, nothing is sent or awaited.
				synchronized (this.moduleLock) {
					t.start();
					SecurityManager.getInstance().sendFingerprints();
					try {
						this.moduleLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Sending must be allowed afterwards; otherwise false is returned without recording the
		// type.
		if (SecurityManager.getInstance().canSend()) {
			this.moduleType = moduleType;
			switch (moduleType) {
				case 1: {
					this.streamingMode = true;

					if (!SecurityManager.getInstance().checkRooted()) {
						this.rightsMissing = true;
					} else if (!HSSLibraryManager.getInstance().hasAllLibs2()) {
						if (this.infoListener != null) {
							this.infoListener.onInfo(null, 256, 0);
						}

						// Info 256 is sent, this object registers for onResult and the libraries
						// are launched. This thread then waits on moduleLock as above, and
						// onResult sets libsReady on success.
						this.modulesWaiting = true;
						this.libsReady = false;
						HSSLibraryManager.getInstance().addListener(this);
						HSSLibraryManager.getInstance().launchLibs();
						Thread t = new FingerprintNotifyThread(this);
						HSSLogger.debug("HSSPlayer", "will start waiting thread");
						synchronized (this.moduleLock) {
							t.start();

							try {
								this.moduleLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						HSSLogger.warn("HSSPlayer", "will return "
								+ this.libsReady);

						// With the libraries in place, the drm directory is created and lgymsdrm
						// is loaded.
						if (this.libsReady) {
							File drmFile = new File("/data/data/"
									+ this.context.getPackageName()
									+ "/files/drm");
							drmFile.mkdirs();
							NativeLibLoader.loadNativeLibrary(this.context, "lgymsdrm");
						}

						if (this.libsReady && this.modulesAvailable) {
							result = true;
						}
					} else {
						result = this.modulesAvailable;
					}
					break;
				}
				case 2:
					this.streamingMode = true;
					// Type 2 loads ViewRightWebClient before the rights check.
					NativeLibLoader.loadNativeLibrary(this.context, "ViewRightWebClient");

					if (!SecurityManager.getInstance().checkRooted()) {
						this.rightsMissing = true;
					} else {
						HSSLogger.debug("HSSPlayer",
								"allows verimatrix module to be loaded");
						result = this.modulesAvailable;
					}
					break;
				default:
					break;
			}
		}

		return result;
	}

	/**
	 * Ends any open. opening and modulesWaiting are always cleared. When a player exists, it is
	 * also released, the speed limit lifted, the URLs and content cleared and openState set to -1.
	 * Messages 100 and 101 are cancelled, and this object leaves the download manager and
	 * SecurityManager. Without a player, only the two flags change.
	 */
	public void release() {
		this.modulesWaiting = false;
		this.opening = false;

		if (this.drmPlayer != null) {
			this.drmPlayer.release();
			HSSLogger.info("HSSPlayer", "after player release");
			this.drmPlayer = null;

			if (this.wakeLockHeld) {
				DownloadTask.setSpeedLimit(0);
				this.wakeLockHeld = false;
			}
			this.contentId = null;
			this.streamUrl = null;
			this.licenseUrl = null;
			this.licenseData = null;

			this.openState = -1;
			this.content = null;
			this.lastEventTime = 0;
			this.seekPoints = null;

			this.handler.removeMessages(100);
			this.handler.removeMessages(101);

			HSSDownloadManager.getInstance().removeListener(this);
			SecurityManager.getInstance().removeListener(this);
		}
	}

	public void setWidevineLicenseUrl(String url) {
		this.widevineLicenseUrl = url;
	}

	public void setPlayreadyLicense(String playreadyUrl, String playreadyHeader) {
		this.playreadyLicenseUrl = playreadyUrl;
		this.playreadyHeader = playreadyHeader;
	}

	@Override
	public void setConnected(boolean connected) {
	}

    /**
     * seeks the media to the given position, if possible
     *
     * @param msec
     *            position to seek to, in milliseconds
     * @return whether a seek operation was launched or not
     */
    public boolean seekTo(long msec)
    {
    	if (this.drmPlayer == null){
    		return false;
    	}

		HSSLogger.debug("HSSPlayer", "ask seek to " + msec);

		// The target is capped at what is playable while the item still downloads, but
		// seekPosition keeps the value asked for. Asking 600,000 with 420,000 playable seeks to
		// 420,000 and records 600,000.
		long safeSeek = Math.min(this.getPlayablePosition(), msec);

		// The session so far is reported and timing restarts at once, so each seek starts a new
		// play record.
		if (this.playStartTime > 0) {
			this.playEndTime = this.drmPlayer.getPosition();
			this.reportPlayback();
			this.playStartTime = System.currentTimeMillis();
		}

		this.seekPosition = msec;
		HSSLogger.debug("HSSPlayer", "will seek to " + msec);
		return this.drmPlayer.setPosition(safeSeek);
	}

	/**
	 * Releases only when a player exists; modulesWaiting is cleared either way.
	 */
	public void stop() {
		this.modulesWaiting = false;

		if (this.drmPlayer != null) {
			this.release();
			this.opening = false;
		}
	}

	public void setMarlinLicenseUrl(String url) {
		this.marlinLicenseUrl = url;
	}

	/**
	 * Opens a downloaded item by id, returning false when the id is unknown, checkRights fails or
	 * an external display is found. Otherwise it creates or stops the player, starts
	 * PlayerPrepareThread and returns true. If the player cannot be created, errorListener gets 5
	 * and true is still returned. Only an open already in progress throws IllegalStateException.
	 */
	synchronized public boolean openDownload(long downloadId) {
		if (this.opening) {
			throw new IllegalStateException("Already opening a content");
		}

		HSSLogger.debug("HSSPlayer", "opening download : " + downloadId);
		this.noModuleSelected = false;
		this.remoteContentId = null;
		this.contentId = null;
		this.streamingMode = false;
		this.licenseExpired = false;
		this.rightsMissing = false;
		this.marlinError = false;
		this.widevineError = false;
		this.moduleType = -1;
		this.expirationTime = 0;
		// content is set before the checks so checkRights sees this download; a failed check
		// leaves it set while opening stays false.
		this.content = HSSDownloadManager.getInstance()
				.getDownload(downloadId);

		if (this.content != null) {
			// checkRights only runs its checks when a player from an earlier open still exists.
			if (!this.checkRights()) {
				return false;
			}

			if (!this.checkTvOutput()) {
				return false;
			}

			if ((this.drmPlayer != null) && (this.playStartTime > 0)) {
				this.playEndTime = this.drmPlayer.getPosition();
				this.reportPlayback();
			}

			this.bitrateStartTime = 0;
			this.cdnIp = null;
			this.playSessionId = System.currentTimeMillis();
			this.droppedFrames = 0;
			this.lastDroppedFrames = 0;
			this.seekPosition = 0;

			if ((this.drmPlayer != null)
					&& !(this.drmPlayer instanceof SdrmPlayerWrapper)) {
				this.release();
			}

			this.opening = true;
			this.openState = 2;

			if (this.opening) {
				if (this.drmPlayer == null) {
					this.initPlayer();
				} else {
					this.drmPlayer.stop();
				}

				if (this.drmPlayer == null) {
					if (this.errorListener != null) {
						this.errorListener.onError(null, 5, 0);
					}

					return true;
				}
				new PlayerPrepareThread(this).start();
			}

			return true;
		}

		return false;
	}

    /**
     * returns video duration for the content being played
     *
     * @return duration in milliseconds
     */
    public long getDuration()
    {
    	if (this.drmPlayer == null){
    		return 0;
    	}
        return this.drmPlayer.getDuration();
    }

	/**
	 * Returns two values for native code. The first is a handle to the device id, uppercased with
	 * colons removed ('aa:bb' becomes 'AABB') and allocated with a size one more than its length.
	 * The second is the native password for nbDids. A DownloadException gives null.
	 */
	@Override
	public long[] getDidKeys(long nbDids) {
		long[] result = null;
		try {
			String deviceId = HSSAuthentManager.getInstance().getDeviceId()
					.toUpperCase().replace(":", "");
			long dp = this.get_did_password(nbDids);
			result = new long[]{allocate_array(deviceId.getBytes(),
					deviceId.length() + 1), dp};
		} catch (DownloadException e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * returns the current position for the content being played
     *
     * @return current position, in milliseconds
     */
    public long getCurrentPosition(){
    	if (this.drmPlayer == null){
    		return 0;
    	}
        return this.drmPlayer.getPosition();
    }

    /**
     * get the width of the video being played.
     *
     * @return video width in pixels or 0 if there is no player
     */
    public int getVideoWidth(){
    	if (this.drmPlayer != null){
    		return this.drmPlayer.getVideoWidth();
    	}
    	return 0;
    }

    public double getSampleAspectRatio(){
    	if (this.drmPlayer != null){
    		return this.drmPlayer.getSampleAspectRatio();
    	}
    	return 0;
    }

    public LgyTrack[] getTracks(){
    	if (this.drmPlayer != null){
    		return this.drmPlayer.getTracks();
    	}
    	return null;
    }

    /**
     * get the height of the video being played.
     *
     * @return video height in pixels or 0 if there is no player
     */
    public int getVideoHeight(){
    	if (this.drmPlayer != null){
    		return this.drmPlayer.getVideoHeight();
    	}
    	return 0;
    }

    /**
     * returns the current position for the content being played, may be lower
     * than getCurrentPosition if not enough of the content is on disk to
     * continue playback.
     *
     * @return playable duration, in milliseconds
     */
    synchronized public long getPlayablePosition(){
        if (drmPlayer == null){
        	return 0;
        }
        else if (this.content == null){
        	return drmPlayer.getDuration();
        }
        else if ((this.content == null)
        		|| (this.content.getQueueState() == DownloadState.DONE)
        		|| !this.content.hasFlag(16L)){
        	return drmPlayer.getDuration();
        }

        long loaded = this.content.getDownloadedBytes();
        int position;

        if ((this.lastPositionTime + 2000) < System.currentTimeMillis()) {
			if (this.seekPoints != null) {
				for (int idx = this.seekPointIndex; idx < this.seekPoints.size(); ++idx) {
					if ((Long) this.seekPoints.get(idx) > loaded) {
						this.seekPointIndex = idx;
						break;
					}
				}
				position = (int) (this.drmPlayer.getDuration() * loaded / this.content.getTotalBytes());
				this.lastPositionTime = System.currentTimeMillis();
				return Math.max(0, position - 10);
			}
			position = (int) (this.drmPlayer.getDuration() * loaded / this.content.getTotalBytes());
			this.lastPositionTime = System.currentTimeMillis();
			return Math.max(0, position - 10);
		}

        // The position is the share of the duration that matches the share of bytes downloaded,
        // less 10 ms and never below 0. For 3,600,000 ms with 250 of 1,000 bytes loaded, this
        // gives 900,000 - 10 = 899,990.
        position = (int) (this.drmPlayer.getDuration() * loaded / this.content.getTotalBytes());
        this.lastPositionTime = System.currentTimeMillis();
        return Math.max(0, position - 10);
    }

    /**
     * Starts or resumes playback after checkRights; a start result of 0 begins timing the session
     * for statistics. Returns -1 without a player or when rights fail.
     */
    public int start2()
    {
    	if (drmPlayer == null){
    		return -1;
    	}
        // Download speed is limited while playing; release, stopPlayback and pause set
        // the limit back to 0.
        DownloadTask.setSpeedLimit(300);
        wakeLockHeld = true;

        if (this.checkRights())
        {
            int ret = 0;
            ret = drmPlayer.start();
            if (ret == 0) {
				this.playStartTime = System.currentTimeMillis();
			}
            return ret;
        }

        return -1;
    }

    public boolean isPlaying()
    {
    	if (this.drmPlayer != null){
    		return this.drmPlayer.isPlaying();
    	}
        return false;
    }

    /**
     * Stops playback but keeps the player. It reports the timed session, lifts the speed limit,
     * reports buffering as 100 and clears opening before returning the player's stop result;
     * without a player it returns -1.
     */
    public int stopPlayback()
    {
        modulesWaiting = false;

    	if (this.drmPlayer == null){
    		opening = false;
    		return -1;
    	}

        if (this.playStartTime > 0)
        {
            this.playEndTime = drmPlayer.getPosition();
            this.reportPlayback();
        }

        if (wakeLockHeld){
        	DownloadTask.setSpeedLimit(0);
        	wakeLockHeld = false;
        }

		if (this.bufferingListener != null)
			this.bufferingListener.onBufferingUpdate(null, 100);

		opening = false;
        return drmPlayer.stop();
    }

	public int getModuleType() {
		return this.moduleType;
	}

	/**
	 * Module type 1 takes the player's licence end date, or 0 without a player; every other type
	 * uses expirationTime. checkRights only acts on values above 0, so 0 and -1 mean no expiry.
	 */
	public long getRightsExpiration() {
		return this.moduleType != 1 ? this.expirationTime : (this.drmPlayer != null ? this.drmPlayer
				.getLicenseEndDate() : 0);
	}

	/**
	 * Times buffering spells. The first value below 100 starts a spell at the current position (0
	 * without a player), later values below 100 are ignored, and 100 or above ends it. Example: 40
	 * at position 120,000, then 70, then 100 three seconds later adds about 3,000 ms under key
	 * 120,000. Every value is forwarded.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if ((percent < 100) && (this.bufferingStartTime == 0)) {
			this.bufferingStartTime = System.currentTimeMillis();
			this.bufferingPosition = this.drmPlayer != null ? this.drmPlayer
					.getPosition() : 0;
		} else if ((percent >= 100) && (this.bufferingStartTime > 0)) {
			this.endBuffering();
		}

		if (this.bufferingListener != null) {
			this.bufferingListener.onBufferingUpdate(mp, percent);
		}
	}

	/**
	 * A play that reaches the end reports the full duration as its end position.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.playStartTime > 0) {
			this.playEndTime = this.drmPlayer.getDuration();
			this.reportPlayback();
		}
		if (this.completionListener != null) {
			this.completionListener.onCompletion(mp);
		}
	}

	/**
	 * Maps and forwards player errors, records the position and sends a failure record; it always
	 * returns true.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		HSSLogger.error("HSSPlayer", "onError from player, what=" + what + " and extra=" + extra);

		// Error 8 on a download whose storage location is no longer valid is reported as 258 with
		// the content-expired message.
		if ((what == 8)
				&& (this.content != null)
				&& (this.content.getStorageLocation() != null)
				&& !this.content.getStorageLocation().isValidNow()) {
			if (this.errorListener != null) {
				this.errorListener.onError(mp, 258, extra);
			}

			this.playEndTime = this.drmPlayer.getPosition();

			this.reportError(258,
					String.valueOf(extra), "content expired");
		} else {
			// A generic 8 is replaced by the first matching cause, in this order: sending blocked
			// 320 or not allowed 321, rightsMissing 288, marlinError 259, licenseExpired 258,
			// widevineError 257, no modules 260, no module selected 336. Once the value has
			// changed, later tests no longer match.
			if ((what == 8)
					&& !SecurityManager.getInstance().canSend()) {
				if (SecurityManager.getInstance().isBlocked()) {
					what = 320;
				} else {
					what = 321;
				}
			}

			if ((what == 8) && this.rightsMissing) {
				what = 288;
			}

			if ((what == 8)
                    && this.marlinError) {
				what = 259;
            }

			if ((what == 8)
                    && this.licenseExpired) {
				what = 258;
            }

			if ((what == 8)
                    && this.widevineError) {
				what = 257;
            }

			if ((what == 8)
					&& !this.modulesAvailable) {
				what = 260;
			}

			if ((what == 8)
					&& this.noModuleSelected) {
				what = 336;
			}

			if (this.errorListener != null) {
				this.errorListener.onError(mp, what, extra);
			}

			this.playEndTime = this.drmPlayer.getPosition();

			this.reportError(what, String.valueOf(extra), null);
		}

		return true;
	}

	/**
	 * Type 256 carries the CDN address, sent as play-cdn-ip, and type 512 the cumulative
	 * dropped-frame count. Every type is forwarded.
	 */
	@Override
	public void onExtraInfo(int infoType, int info, Object value) {
		HSSLogger.debug("HSSPlayer", "got extra info of type: " + infoType);

		switch (infoType) {
			case 256:
				this.cdnIp = (String) value;
				break;
			case 512:
				this.droppedFrames = info;
				break;
		}

		if (this.extraInfoListener != null) {
			this.extraInfoListener.onExtraInfo(infoType, info, value);
		}
	}

	/**
	 * 513 and 515 send failed and successful licence records. 514 rechecks rights: through the
	 * download manager for a download with a visible notification and a storage location, and
	 * through checkRights when an end time is known. Every event is forwarded, and false is
	 * returned.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
			case 513:
				reportLicense(false, extra);
				break;
			case 514:
				if ((this.content != null)
						&& this.content.isNotificationVisible()
						&& (this.content.getStorageLocation() != null)) {
					HSSDownloadManager.getInstance().checkRights(this.content);
				}

				if (this.getRightsExpiration() > 0) {
					this.checkRights();
				}
				break;
			case 515:
				reportLicense(true, 0);
				break;
			default:
				break;
		}
		if (this.infoListener != null) {
			this.infoListener.onInfo(mp, what, extra);
		}
		return false;
	}

	@Override
	public void onNewAudioLevelSelected(int idx, int value) {
		if (this.adaptiveStreamingListener != null) {
			this.adaptiveStreamingListener.onNewAudioLevelSelected(idx, value);
		}
	}

	/**
	 * Closes the time at the previous video bitrate and starts timing the new one.
	 */
	@Override
	public void onNewVideoLevelSelected(int idx, int value) {
		this.updateBitrate(value);

		if (this.adaptiveStreamingListener != null) {
			this.adaptiveStreamingListener.onNewVideoLevelSelected(idx, value);
		}
	}

	/**
	 * Ends any running buffering spell before notifying; the app's listener is given null instead
	 * of the player.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		HSSLogger.debug("HSSPlayer", "HSS player is prepared");
		this.endBuffering();

		if (this.preparedListener != null) {
			this.preparedListener.onPrepared(null);
		}
	}

	/**
	 * Keys are built natively from the files/vmx directory, created if needed and passed with a
	 * trailing slash, and the credentials from setVcasCredentials.
	 */
	@Override
	public long[] getVcasKeys() {
		File cacheDir = new File(this.context.getFilesDir().getAbsolutePath()
				+ "/vmx");
		cacheDir.mkdirs();
		String drmDir = cacheDir.getAbsolutePath();

		if (!drmDir.endsWith("/")) {
			drmDir += "/";
		}

		HSSLogger.debug("HSSPlayer", "using " + this.vcasUrl + " and "
				+ this.vcasKey + " for VMX");
		return this.get_vcas(drmDir, this.vcasUrl, this.vcasKey);
	}

	/**
	 * Encrypts the native handshake string with the native public key and returns a native handle
	 * to the bytes plus their length. It returns null when either native value is missing or
	 * encryption fails.
	 */
	@Override
	public long[] getHandshakeData() {
		String publicKey = this.get_public_key();
		String handshake = this.get_handshake_string();

		if ((publicKey == null) || (handshake == null)) {
			return null;
		} else {
			byte[] encrypted = rsaEncrypt(handshake, publicKey);

			if (encrypted == null) {
				return null;
			} else {
				return new long[]{this.allocate_array(encrypted,
						encrypted.length), encrypted.length};
			}
		}
	}

	@Override
	public boolean isVerimatrixReady() {
		return this.verimatrixReady;
	}
}

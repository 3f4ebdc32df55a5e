package com.cytavex.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Java side of a native player. The native context handle is created in the constructor and freed
 * by release() or finalize(). Native events come in through onEvent() and reach the listeners on
 * the handler's thread.
 */
public class LgyPlayer implements SurfaceHolder.Callback{

	private static final String BUILD = "21f16ec";
	private static final String CLIENT = "Sample_Client";
	private static final String VERSION = "2.2.1";
	private static final String TAG = "LgyPlayer";

	public static final String PARAM_FORCE_VIDEO_LEVEL = "force_video_level";
	public static final String PARAM_FORCE_AUDIO_LEVEL = "force_audio_level";

	public static final String PARAM_LGYSLICE_KEY = "slice_key";
	public static final String PARAM_LGYSLICE_IV = "slice_IV";
	public static final String PARAM_CACHE_FOLDER = "cache_folder";
	public static final String PARAM_START_QUALITY = "max_initial_bitrate";
	public static final String PARAM_START_LOW_QUALITY = "start_low_profile";
	public static final String PARAM_STREAMING_MAX_VIDEO_BITRATE = "max_video_bitrate";
	public static final String PARAM_STREAMING_BANDWIDTH_FRACTION = "bandwidth_fraction";
	public static final String PARAM_STREAMING_MAX_WIDTH = "max_width";
	public static final String PARAM_STREAMING_MAX_HEIGHT = "max_height";
	public static final String PARAM_PIXELS_LIMIT = "pixels_limit";

	public static final String PARAM_USER_AGENT = "user_agent";

	/* Success */
	public static final int RESULT_OK = 0;
	/* Error codes */
	public static final int ERROR_UNKNOWN = 1;
	public static final int ERROR_FILE_IO = 2;
	public static final int ERROR_FORMAT_UNKNOWN = 3;
	public static final int ERROR_CODEC_UNKNOWN = 4;
	public static final int ERROR_NOT_INITIALIZED = 5;
	public static final int ERROR_NOT_PREPARED = 6;
	public static final int ERROR_NOT_PLAYING = 7;
	public static final int ERROR_DRM = 8;
	
	/* Info code */
	public static final int INFO_TRACK_CHANGE_COMPLETED=768;

	/**
	 * Message of the IllegalStateException thrown by checkPlayerContext() when the native context
	 * is 0.
	 */
	private static final String EXCEPTION_NOT_INITIALIZED = "Player is not initialized";

	/* Event types */
	protected static final int EVENT_TYPE_ERROR = 1;
	protected static final int EVENT_TYPE_OPEN_COMPLETE = 2;
	protected static final int EVENT_TYPE_END_OF_STREAM = 3;
	protected static final int EVENT_TYPE_BUFFERING_START = 4;
	protected static final int EVENT_TYPE_BUFFERING_END = 5;
	protected static final int EVENT_TYPE_BUFFERING_UPDATE = 6;
	protected static final int EVENT_TYPE_VIDEO_SIZE_CHANGED = 7;
	protected static final int EVENT_TYPE_DISPLAY_SUBTITLE = 8;
	protected static final int EVENT_TYPE_HIDE_SUBTITLE = 9;
	protected static final int EVENT_TYPE_AUDIO_LEVEL_CHANGED = 10;
	protected static final int EVENT_TYPE_VIDEO_LEVEL_CHANGED = 11;
	protected static final int EVENT_TYPE_TRACK_CHANGE_COMPLETED=12;
	protected static final int EVENT_TYPE_INFO = 15;
	/**
	 * Negative so it cannot clash with the positive event codes. It is queued ahead of all other
	 * events.
	 */
	protected static final int EVENT_TYPE_SET_SURFACE_SIZE = -123;

	/* Events listeners */
	protected MediaPlayer.OnPreparedListener mPreparedListener = null;
	protected MediaPlayer.OnErrorListener mErrorListener = null;
	protected MediaPlayer.OnCompletionListener mCompleteListener = null;
	protected MediaPlayer.OnBufferingUpdateListener mBufferingListener = null;
	protected MediaPlayer.OnVideoSizeChangedListener mVideoSizeChanged = null;
	protected MediaPlayer.OnInfoListener mInfoListener=null;
	protected ExtraInfoListener mExtraInfoListener = null;
	protected OnSubtitleEventListener mSubtitleListener = null;
	protected OnSEIMetadataListener mSEIListener = null;
	protected AdaptiveStreamingListener mAdaptiveListener = null;

	/* Destination surface */
	protected SurfaceHolder mHolder = null;
	private int mBackgroundColor = 0;
	private boolean mScreenOnWhilePlaying = true;

	/* Sample rate */
	protected int mSampleRate = 44100;
	protected int mSampleCount = 512;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the player must
	 * be built on a thread that has one. All listener callbacks run on that thread.
	 */
	private Handler mHandler = new EventHandler(this);

	/* Our context native pointer */
	protected int mPlayerContext = 0;
	/**
	 * One slot per index for createBitmapWithSizeForIndex(), so valid indexes are 0 to 3.
	 */
	private Bitmap[] mRenderBitmaps = new Bitmap[4];

	protected CheckinManager mCheckinManager = null;

	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private int mSurfaceWidth= 0;
	private int mSurfaceHeight = 0;
	private Rect mInRect = new Rect();
	private Rect mOutRect = new Rect();

	/**
	 * Index of the last frame drawn, -1 before the first one. surfaceChanged() uses it to redraw
	 * that frame.
	 */
	private int mLastRenderedBitmap = -1;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public LgyPlayer(Context context)
	{
		// Must run before initializePlayer so the native side gets the device sample rate and
		// buffer size.
		initSampleRate(context);
		mPlayerContext = initializePlayer(this, context,mSampleRate, mSampleCount);
		mCheckinManager = CheckinManager.getInstance(context);
		// Failures while setting the data folder or pixel limit are swallowed, so construction
		// still succeeds without them.
		try {
			File dataFolder = context.getFilesDir();
			if (!dataFolder.exists())
			    dataFolder.mkdirs();
			// The trailing slash is added here, so the native side gets a directory path ending in
			// "/".
			setParam(mPlayerContext, PARAM_DATA_FOLDER, dataFolder.getAbsolutePath() + "/");

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Screen pixels times 4, computed as long to avoid int overflow. For example,
			// 1920x1080 gives 2073600 * 4 = 8294400.
			setParam(mPlayerContext, PARAM_PIXELS_LIMIT, String.valueOf(((long)metrics.widthPixels*metrics.heightPixels*4L)));
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Constructor for subclasses who may want to set the native context at a later time.
	 * @param context the context to use. May not be null.
	 * @param useCustomContext true to skip the native player initialization
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected LgyPlayer(Context context, boolean useCustomContext) {
		// Unlike the other constructor, the usage reporter is set up before the sample rate.
		mCheckinManager = CheckinManager.getInstance(context);

		initSampleRate(context);

		// With a custom context, mPlayerContext stays 0 until the subclass sets it. Until then
		// every checkPlayerContext() call throws.
		if (!useCustomContext) {
			mPlayerContext = initializePlayer(this, context, mSampleRate, mSampleCount);

			try {
				File dataFolder = context.getFilesDir();
				if (!dataFolder.exists())
				    dataFolder.mkdirs();
				setParam(mPlayerContext, PARAM_DATA_FOLDER, dataFolder.getAbsolutePath() + "/");

				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				setParam(mPlayerContext, PARAM_PIXELS_LIMIT, String.valueOf(((long) metrics.widthPixels * metrics.heightPixels * 4L)));
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees the native player if release() was never called.
		if (mPlayerContext != 0)
			uninit(mPlayerContext);
		super.finalize();
	}

	/**
	 * Open a media and process it enough to know the number of tracks and their type.
	 * The open function is synchronous and does not require <code>start()</code> to be called.
	 *
	 * @param file path to the Media
	 * @return RESULT_OK if success, an error code otherwise
	 */
	public int open(String file, boolean doDecodeVideo)
	{
		checkPlayerContext();
		// Hardware codecs are only used from API 16, so there is nothing to clear below that.
		if (Build.VERSION.SDK_INT >= 16)
			HardwareCodec.clearCodecs();

		// Usage is reported on every open, before the media is opened.
		mCheckinManager.reportUsage(get_client_name(), CheckinManager.LgyProduct.LGY_PLAYER, VERSION, BUILD, null, false);

		return open(mPlayerContext, cleanPath(file), doDecodeVideo);
	}

	/**
	 * Start playing the media. The media must first be <code>open()</code>ed.
	 * This method can be called again after <code>pause()</code>
	 *
	 * @return RESULT_OK if success, an error code otherwise
	 */
	public int start()
	{
		checkPlayerContext();
		return start(mPlayerContext);
	}

	/**
	 * Stop playing the media. The media stops and closes, freeing resources.
	 * The player can only be reused by calling <code>open()</code> again.
	 *
	 * @return RESULT_OK if success, an error code otherwise
	 */
	public int stop()
	{
		checkPlayerContext();
		return stop(mPlayerContext);
	}

	/**
	 * Put the media in pause mode. Calling <code>start()</code> after a <code>pause()</code> resumes playing.
	 *
	 * @return RESULT_OK if success, an error code otherwise
	 */
	public int pause()
	{
		checkPlayerContext();
		return pause(mPlayerContext);
	}

	/**
	 * Release the player and free associated resources.
	 * This is also done automatically on finalization.
	 */
	public void release()
	{
		// Calling release() more than once is allowed. Later calls only log a message.
		if (mPlayerContext == 0)
		{
			Log.d(TAG, "Player already released");
			return;
		}
		uninit(mPlayerContext);
		mPlayerContext = 0;
	}

	/**
	 * Ask the player if it is replaying the media
	 * @return true if the player is currently playing
	 */
	public boolean isPlaying()
	{
		return isPlaying(mPlayerContext);
	}

	/**
	 * Getter for the current time of the played media.
	 *
	 * @return the current play time of the media.
	 */
	public long getPosition()
	{
		return getPosition(mPlayerContext);
	}

	/**
	 * Change the current play position.
	 *
	 * @return true if success
	 */
	public boolean seekTo(long seekValue)
	{
		// Same as setPosition(). The position unit is whatever the native setPosition expects.
		return setPosition(seekValue);
	}

	/**
	 * Change the current play position.
	 *
	 * @return true if the native call returned RESULT_OK
	 */
	public boolean setPosition(long position)
	{
		return setPosition(mPlayerContext, position) == RESULT_OK;
	}

	/**
	 * Getter for the total duration of the media.
	 *
	 * @return the duration of the media.
	 */
	public long getDuration() {
		return getDuration(mPlayerContext);
	}

	/**
	 * Getter for the width of the video.
	 *
	 * @return the width in pixels
	 */
	public int getVideoWidth()
	{
		return getVideoWidth(mPlayerContext);
	}

	/**
	 * Getter for the height of the video.
	 *
	 * @return the height in pixels
	 */
	public int getVideoHeight()
	{
		return getVideoHeight(mPlayerContext);
	}

	/**
	 * Getter for the PAR (Picture Aspect Ratio) value of the media.
	 * The effective aspect ratio can be different from the PAR,
	 * see <code>getSampleAspectRatio()</code> to get the pixel aspect
	 * ratio. PAR, SAR and real width must be combined to compute the final
	 * display size.
	 *
	 * @return the picture aspect ratio
	 */
	public double getPictureAspectRatio()
	{
		return getPictureAspectRatio(mPlayerContext);
	}

	/**
	 * Getter for the SAR (Sample Aspect Ratio) value of the media.
	 * The SAR is a multiplier of the horizontal size of a pixel
	 * needed to compute the final display size of the media. PAR, SAR
	 * and real width must be combined to compute the final
	 * display size.
	 *
	 * @return the sample aspect ratio
	 */
	public double getSampleAspectRatio()
	{
		return getSampleAspectRatio(mPlayerContext);
	}

	/*
		Callbacks
	 */
	/**
	 * Callback to call when the media has been prepared and is ready to play.
	 *
	 * @param listener the listener that is called when a media has been prepared
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mPreparedListener = listener;
	}

	/**
	 * Callback to call when an error occurs during media processing.
	 *
	 * @param listener the listener that is called when an error occurs in the player
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mErrorListener = listener;
	}

	/**
	 * Callback to call when the media has been played until it's end point.
	 *
	 * @param listener a callback with a method called when media playback has completed
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompleteListener = listener;
	}

	/**
	 * Callback that provides an estimation of buffering levels and buffering in progress in the player.
	 * * 0% is sent when buffering starts.
	 * * 100% is sent when buffering ends.
	 * * Intermediate values are sent on buffering updates.
	 *
	 * @param listener the listener that is called when a new buffering estimation is available.
	 */
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mBufferingListener = listener;
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
		mVideoSizeChanged = listener;
	}


	/**
	* Callback for <code>INFO_TRACK_CHANGE_COMPLETED</code>,
	* called when a track change has completed.
	*/
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
	{
		mInfoListener=listener;
	}

	public void setExtraInfoListener(ExtraInfoListener listener)
	{
		mExtraInfoListener = listener;
	}
	public void setOnSubtitleEventListener(OnSubtitleEventListener listener) {
		mSubtitleListener = listener;
	}

	public void setOnSEIMetadataListener(OnSEIMetadataListener listener) {
		mSEIListener = listener;
	}

	public void setAdaptiveStreamingListener(AdaptiveStreamingListener listener) {
		mAdaptiveListener = listener;
	}
	/**
	 * Throws if the native player is released. The previous holder is detached first, so its
	 * surface callbacks no longer reach this player.
	 */
	public void setDisplay(SurfaceHolder h, int drawableType, int outputChroma, int backgroundColor) {
		checkPlayerContext();

		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		
		this.mHolder = h;
		if (mHolder != null) {
			mHolder.addCallback(this);
			mHolder.setKeepScreenOn(mScreenOnWhilePlaying);
		}
		this.mBackgroundColor = backgroundColor;

		if (mPlayerContext != 0)
			setSurface(mPlayerContext, h, drawableType, outputChroma, backgroundColor);
	}

	public int setParam(String key, String value)
	{
		return setParam(mPlayerContext, key, value);
	}

	/**
	 * <p>Screen ON while playing a video : the player requires to keep the screen ON while it is playing</p>
	 *
	 * <p>Set to false to not keep the screen ON automatically.</p>
	 *
	 * @param screenOn Supply true to keep the screen on
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mScreenOnWhilePlaying = screenOn;
		
		if (mHolder != null) {
			mHolder.setKeepScreenOn(mScreenOnWhilePlaying);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder  holder, int format, int width, int height) {
		// Ignores callbacks from a holder that is no longer the current one.
		if (mHolder != holder) {
			return;
		}
		if (mLastRenderedBitmap >= 0 && mRenderBitmaps[mLastRenderedBitmap] != null) {
			// Locks on the player, like renderBitmap(), because both write mOutRect and read the
			// bitmap array.
			synchronized (this) {
				Canvas canvas = null;
				try {
					canvas = mHolder.lockCanvas();
					if (canvas != null) {
						mOutRect.right = canvas.getWidth();
						mOutRect.bottom = canvas.getHeight();
						canvas.drawBitmap(mRenderBitmaps[mLastRenderedBitmap], mInRect, mOutRect, mPaint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						try {
							mHolder.unlockCanvasAndPost(canvas);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		holder.setKeepScreenOn(mScreenOnWhilePlaying);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Passes a null holder so the native side stops drawing to the destroyed surface.
		mHolder = null;
		if (mPlayerContext != 0)
			setSurface(mPlayerContext, mHolder, 0, 0, mBackgroundColor);
	}

	/**
	 * Select one of the tracks provided in open
	 * 
	 * @param type the type of the track
	 * @param index the track index on the complete list of tracks
	 * @return the result of the selection
	 */
	 
	public boolean selectTrack(LgyTrack.TrackType type, int index)
	{
		// Track types are sent to the native side as enum ordinals, so reordering
		// LgyTrack.TrackType changes their meaning.
		return selectTrack(mPlayerContext, type.ordinal(), index);
	}

	/**
	 * Get the selected track of the given type
	 * @param type the type of the track
	 * @return the index of the selected track
	 */
	public int getSelectedTrackIndex(LgyTrack.TrackType type)
	{
		return getSelectedTrack(mPlayerContext, type.ordinal());
	}

	/**
	 * Get the list of the tracks present in the media
	 * - the position in the list is important to query and select the desired track
	 * @return an array of LgyTrack corresponding to the media tracks
	 */
	public LgyTrack[] getTracks(){
		return getTracks(mPlayerContext);
	}

	/**
	 * Set the protection provider
	 *
	 * @param protection the protection id
	 * @return 0 if success
	 */
	public int setProtection(int protection)
	{
		checkPlayerContext();
		return setProtection(mPlayerContext, protection);
	}

	/**
	 * Set the IO provider
	 *
	 */
	public void setIOCallback(int io)
	{
		checkPlayerContext();
		setIOCallback(mPlayerContext, io);
	}

	/**
	 * Set the DRM callback
	 */
	public void setDRMCallback(int drm, int value)
	{
		checkPlayerContext();
		setDRMCallback(mPlayerContext, drm, value);
	}

	private void checkPlayerContext() {
		if (mPlayerContext == 0)
			throw new IllegalStateException(EXCEPTION_NOT_INITIALIZED);
	}

	private static String cleanPath(String path) {
		try {
			if (path.startsWith("file://"))
				return new File(path.replace("file://", "")).getCanonicalPath().replace("file://", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Recycles any previous bitmap at this index before replacing it. The new bitmap uses 4 bytes
	 * per pixel (ARGB_8888).
	 */
	private Bitmap createBitmapWithSizeForIndex(int index, int w, int h)
	{
		if (mRenderBitmaps[index] != null)
		{
			mRenderBitmaps[index].recycle();
			mRenderBitmaps[index] = null;
		}
		mRenderBitmaps[index] = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
		return mRenderBitmaps[index];
	}

	private void renderBitmap(int index)
	{
		synchronized (this) {
			Canvas canvas = null;
			try {
				// The source rectangle is rebuilt only when the frame size changes. The first
				// frame always rebuilds it because the stored size starts at 0.
				if (mSurfaceWidth == 0 || mSurfaceHeight == 0 || mSurfaceWidth != mRenderBitmaps[index].getWidth() || mSurfaceHeight != mRenderBitmaps[index].getHeight()) {
					mSurfaceWidth = mRenderBitmaps[index].getWidth();
					mSurfaceHeight = mRenderBitmaps[index].getHeight();

					mInRect.left = 0;
					mInRect.top = 0;
					mInRect.right = mSurfaceWidth;
					mInRect.bottom = mSurfaceHeight;
				}

				canvas = mHolder.lockCanvas();
				if (canvas != null) {
					// Recorded only once the canvas is locked, so surfaceChanged() redraws a frame
					// that was actually shown.
					mLastRenderedBitmap = index;

					mOutRect.left = 0;
					mOutRect.right = 0;
					mOutRect.right = canvas.getWidth();
					mOutRect.bottom = canvas.getHeight();

					// Clears the canvas first so transparent pixels in the frame show black, not
					// the previous frame.
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(mRenderBitmaps[index], mInRect, mOutRect, mPaint);
				}
			} catch (Exception e) {
				Log.e(TAG, "error in rendering bitmap");
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						mHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	private void postSubtitle(LgySubtitle sub) {
		// Delivered on the handler thread. The listener is checked again when the runnable runs.
		mHandler.post(new SubtitleRunnable(this, sub)); 
	}

	/**
	 * Called by the native player; forwards the event to the handler thread.
	 */
	protected int onEvent(int what, int arg1, int arg2, Object obj)
	{
		// The message is obtained for every event but is not sent for subtitle-display events.
		Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
		// Surface size jumps ahead of queued events so they are handled with the new size.
		if (what == EVENT_TYPE_SET_SURFACE_SIZE)
			mHandler.sendMessageAtFrontOfQueue(msg);
		else if (what == EVENT_TYPE_DISPLAY_SUBTITLE) {
			// The subtitle is fetched on the calling thread, and only if a listener is set.
			// Otherwise the event is dropped.
			if (mSubtitleListener != null)
				postSubtitle(getCurrentSubtitle(mPlayerContext, arg1));
		}
		else
			mHandler.sendMessage(msg);
		// Always returns 0 to the native caller.
		return 0;
	}

	/**
	* Dispatches player events to the registered listeners
	*/
	final void handleEvent(int what, int arg1, int arg2,Object obj)
	{
		// MediaPlayer listeners receive null as their player argument. Codes with no case here are
		// ignored, including EVENT_TYPE_SET_SURFACE_SIZE.
		switch (what)
		{
			case EVENT_TYPE_OPEN_COMPLETE:
				if (mPreparedListener != null)
					mPreparedListener.onPrepared(null);
				break;
			case EVENT_TYPE_VIDEO_SIZE_CHANGED:
				if (mVideoSizeChanged != null)
					mVideoSizeChanged.onVideoSizeChanged(null, arg1, arg2);
				break;
			case EVENT_TYPE_END_OF_STREAM:
				if (mCompleteListener != null)
					mCompleteListener.onCompletion(null);
				break;
			case EVENT_TYPE_BUFFERING_END:
				// Buffering start and end are reported as 0 and 100 percent. Intermediate updates
				// pass arg1 through.
				if (mBufferingListener != null)
					mBufferingListener.onBufferingUpdate(null, 100);
				break;
			case EVENT_TYPE_BUFFERING_START:
				if (mBufferingListener != null)
					mBufferingListener.onBufferingUpdate(null, 0);
				break;
			case EVENT_TYPE_BUFFERING_UPDATE:
				if (mBufferingListener != null)
					mBufferingListener.onBufferingUpdate(null, arg1);
				break;
			case EVENT_TYPE_ERROR:
				if (mErrorListener != null)
					mErrorListener.onError(null, arg1, arg2);
				break;
			case EVENT_TYPE_HIDE_SUBTITLE:
				if (mSubtitleListener != null)
					mSubtitleListener.onHideSubtitle(arg1);
				break;
			case EVENT_TYPE_TRACK_CHANGE_COMPLETED:
				if (mInfoListener != null)
					mInfoListener.onInfo(null, INFO_TRACK_CHANGE_COMPLETED, arg1);
				break;

			case EVENT_TYPE_VIDEO_LEVEL_CHANGED:
				if (mAdaptiveListener != null)
					mAdaptiveListener.onNewVideoLevelSelected(arg1, arg2);
				break;

			case EVENT_TYPE_AUDIO_LEVEL_CHANGED:
				if (mAdaptiveListener != null)
					mAdaptiveListener.onNewAudioLevelSelected(arg1, arg2);
				break;
			case EVENT_TYPE_INFO:
				if (mExtraInfoListener != null)
					mExtraInfoListener.onExtraInfo(arg1,arg2,obj);
				break;
		}
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void initSampleRate(Context context)
	{
	    // default values
	    mSampleRate = 44100;
	    // The fallback buffer size is the stereo 16-bit minimum AudioTrack buffer size divided by
	    // 20.
	    mSampleCount = AudioTrack.getMinBufferSize(mSampleRate,
		    	     										   AudioFormat.CHANNEL_OUT_STEREO,
		    	     										   AudioFormat.ENCODING_PCM_16BIT) / 20;

		if (Build.VERSION.SDK_INT >= 17)
		{
			AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			String sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			String samplesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			// The device's output values are used only when both are reported. A non-numeric value
			// throws NumberFormatException.
			if (sampleRate != null && samplesPerBuffer != null)
			{
			    mSampleRate = Integer.parseInt(sampleRate);
			    mSampleCount = Integer.parseInt(samplesPerBuffer);
			}
		}

		// patch for Miami box : increase the sample count if less than 1024
		if (Build.MODEL != null && Build.MODEL.equalsIgnoreCase("BouygtelTV") && mSampleCount < 1024)
		{
			Log.w(TAG, "modifying sample count value for Miami Box, from " + mSampleCount + " to " + (mSampleCount * 5));
			// On this model, a sample count of 512 becomes 2048.
			mSampleCount *= 4;
		}
	}
    
    private void setSurfaceSize(int width, int height)
    {
    	// The runnable keeps the holder current at posting time, not the one current when it runs.
    	SetSurfaceSizeRunnable ssr = new SetSurfaceSizeRunnable(this, mHolder, width, height);
    	// post at the front of the queue so no events in the queue can be handled before we get our surface size
    	mHandler.postAtFrontOfQueue(ssr); 
    }

	private native static int initializePlayer(LgyPlayer thisObject, Context context, int sampleRate, int sampleCount);
	public native static String getVersionName();

	private native static int open(int context, String file, boolean doDecodeVideo);
	private native static int start(int context);
	private native static int pause(int context);
	private native static int stop(int context);
	private native static void uninit(int context);
	protected native static int setParam(int context, String key, String value);
	private native static boolean isPlaying(int context);
	private native static int setPosition(int context, long position);
	private native static long getPosition(int context);
	private native static long getDuration(int context);
	private native static int getVideoWidth(int context);
	private native static int getVideoHeight(int context);
	private native static double getPictureAspectRatio(int context);
	private native static double getSampleAspectRatio(int context);

	private native static LgySubtitle getCurrentSubtitle(int context, int id);

	private native static int setProtection(int context, int type);
	private native static void setIOCallback(int context, int io);
	private native static void setDRMCallback(int context, int drm, int key);
	private native static void setLibCallback(int context);

	private native static boolean selectTrack(int context, int trackType, int index);
	private native static int getSelectedTrack(int context, int trackType);
	private native static LgyTrack[] getTracks(int context);

	public native static void setLogsEnabled(boolean logsEnabled);

	protected native static String get_client_name();

	private native void setSurface(int context, SurfaceHolder holder, int drawableType, int outputChroma, int backgroundColor);

	protected static final String PARAM_DATA_FOLDER = "data_path";
	
	static {
		java.lang.System.loadLibrary("openssl");
		java.lang.System.loadLibrary("avutil");
		java.lang.System.loadLibrary("avcodec");
		java.lang.System.loadLibrary("avformat");
		java.lang.System.loadLibrary("swscale");
		java.lang.System.loadLibrary("swresample");
		// Picks the library variant built for API 11 and later, or the one for older releases.
		if (Build.VERSION.SDK_INT >= 11) 
			java.lang.System.loadLibrary("lgyvr40");
		else 
			java.lang.System.loadLibrary("lgyvr23");
		java.lang.System.loadLibrary("lgyarsles");
		java.lang.System.loadLibrary("avfilter");
		java.lang.System.loadLibrary("avdevice");
		java.lang.System.loadLibrary("lgykeytool");
		java.lang.System.loadLibrary("lgyplayer");
	}

	/**
	 * Dispatches queued native events on the Looper thread the player was built on.
	 */
	static class EventHandler extends Handler { 
			final LgyPlayer player;

	         EventHandler(LgyPlayer player){
				this.player = player;
			}

	        @Override
	        public void handleMessage(Message msg) {

	            // Surface-size messages pass only when there is no holder. All other codes go to
	            // handleEvent().
	            if (msg.what != LgyPlayer.EVENT_TYPE_SET_SURFACE_SIZE || player.mHolder == null)
	                player.handleEvent(msg.what, msg.arg1, msg.arg2, msg.obj);
	        }
	    }

	/**
	 * Shows one subtitle on the handler thread.
	 */
	static class SubtitleRunnable implements Runnable  {
		final LgyPlayer player;
		final LgySubtitle subtitle;

		SubtitleRunnable(LgyPlayer player, LgySubtitle subtitle) {
			this.player = player;
			this.subtitle = subtitle;
		}

		@Override
		public void run() {
			// The listener may have been cleared after posting, so it is checked again here.
			if (player.mSubtitleListener != null)
				player.mSubtitleListener.onShowSubtitle(subtitle);
		}
	}

	/**
	 * Receives adaptive-streaming level changes. The two ints are the native event's arg1 and arg2.
	 */
	public interface AdaptiveStreamingListener {
	    public void onNewVideoLevelSelected(int level, int width);
	    public void onNewAudioLevelSelected(int level, int params);
	}

	/**
	 * Receives EVENT_TYPE_INFO events. param1, param2 and obj are the native event's values unchanged.
	 */
	public interface ExtraInfoListener {
	    static final int EXTRA_INFO_FRAME_DROPPED = 0x200;
	    static final int EXTRA_INFO_IP_ADDRESS = 0x100;

	    public void onExtraInfo(int param1, int param2, Object obj);
	}

	/**
	 * Listener for SEI user data, with the UUID and payload as raw bytes.
	 */
	public interface OnSEIMetadataListener {
	    public void onSEIUserDataReceived(byte[] uuid, byte[] data);
	}

	/**
	 * Show and hide calls arrive on the player's handler thread. Hide calls carry only the subtitle
	 * id.
	 */
	public interface OnSubtitleEventListener {
	    public void onShowSubtitle(LgySubtitle subtitle);
	    public void onHideSubtitle(int id);
	}

	/**
	 * Applies a fixed buffer size to the holder captured when the runnable was posted, on the handler
	 * thread.
	 */
	static class SetSurfaceSizeRunnable implements Runnable {
			final LgyPlayer player;

	    	private int width;
	    	private int height;
	    	private SurfaceHolder holder;
			public SetSurfaceSizeRunnable(LgyPlayer player, SurfaceHolder holder, int width, int height) {
				super();
				this.player = player;
				this.width = width;
				this.height = height;
				this.holder = holder;
			}

			@Override
			public void run() {
				// Sets the holder's buffer size to width x height.
				holder.setFixedSize(width, height);
			}    	
	    }
}

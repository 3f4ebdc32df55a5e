/*
 * A player widget built entirely in code. It holds a full-size SurfaceView, stacked info texts, a
 * centered error text and spinner, and a bottom control bar. One PlayerListener receives the
 * surface callbacks, the playlist events, the clicks, the seek bar and every player event.
 * loadItem releases any previous HSSPlayer, creates a new one wired to that listener and opens the
 * item's stream with its licence. The state field drives the play/pause label, the half-second
 * progress loop and the scheduled hiding of the controls. Visibility and text changes are posted
 * as runnables to the view's thread.
 */
package com.cytavex.hss.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.R;
import com.cytavex.hss.error.PlaylistItem;
import com.cytavex.hss.error.Selector;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ready-made player widget of the SDK: a surface, a control bar (play/pause, previous, next,
 * fullscreen, ratio, audio and subtitle menus, close, a seek bar and the position), DRM and video
 * information texts, and a playlist of {@link PlaylistItem}s played one after the other.
 */
public class HSSPlayerView extends RelativeLayout {

	/** Asked first when the audio or subtitles button is clicked; true when it handled the click. */
	public interface MenuListener {
		boolean onAudioButtonClicked();

		boolean onCaptionsButtonClicked();
	}

	/** Told when the close button is clicked. */
	public interface CloseListener {
		void onCloseClicked();
	}

	static final int CONTROLS_HIDDEN = 0;
	static final int CONTROLS_SHOWN = 1;
	/**
	 * Delay in ms before MSG_AUTO_HIDE_CONTROLS is sent; each touch or play call restarts it.
	 */
	private static final long AUTO_HIDE_DELAY = 3000;
	/**
	 * Period in ms between progress updates while playing.
	 */
	private static final long PROGRESS_PERIOD = 500;

	/**
	 * Null before the first load and after stopPlayback; the playback methods check for null
	 * before using it.
	 */
	HSSPlayer player;
	Object currentPlayer;
	final Selector playlist = new Selector();
	PlaylistItem currentItem;
	PlaybackState state = PlaybackState.INIT;
	final PlayerHandler handler = new PlayerHandler(this);
	SurfaceView surfaceView;
	SurfaceHolder.Callback surfaceCallback;
	final HashMap<Integer, TextView> subtitleViews = new HashMap<Integer, TextView>();
	TextView drmInfoText;
	TextView videoInfoText;
	TextView errorText;
	TextView positionText;
	TextView infoTextView;
	Button playPauseButton;
	Button previousButton;
	Button nextButton;
	View loadingView;
	View trackSelectionView;
	LgyTrack[] tracks;
	ArrayList<LgyTrack> audioTracks;
	ArrayList<LgyTrack> subtitleTracks;
	int videoWidth;
	int videoHeight;
	int videoLevel = -1;
	long videoBitrate;
	double videoRatio = 1.0;
	int audioLevel;
	int audioBitrate;
	long seekPosition;
	long duration;
	/**
	 * Starts true. play() sets it when the surface is not ready, and a restored state sets it to
	 * whether the widget was playing.
	 */
	boolean autoPlay = true;
	/**
	 * loadItem attaches the display, and play() starts playback, only while this is true.
	 */
	boolean surfaceReady;
	boolean fullscreen;
	int controlsState = CONTROLS_SHOWN;
	String userAgent;
	int trackItemLayout = android.R.layout.simple_list_item_1;
	int trackTextColor = android.R.color.primary_text_dark;
	MediaPlayer.OnPreparedListener onPreparedListener;
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnInfoListener onInfoListener;
	MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
	LgyPlayer.AdaptiveStreamingListener adaptiveStreamingListener;
	MenuListener menuListener;
	CloseListener closeListener;

	/**
	 * A field initializer, so it exists before the constructor body registers it in each role.
	 */
	private final PlayerListener listener = new PlayerListener(this);
	private LinearLayout controls;
	private SeekBar seekBar;

	/**
	 * Reschedules itself every PROGRESS_PERIOD only while PLAYING; the first run in any other
	 * state ends the loop.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (player != null && state == PlaybackState.PLAYING) {
				duration = player.getDuration();
				long position = player.getCurrentPosition();
				// The bar runs from 0 to 1000, so progress is per-mille: 90000 ms into a 360000 ms
				// item gives 250. The long multiply avoids int overflow, and with a duration of 0
				// or less the bar is left unchanged.
				if (duration > 0)
					seekBar.setProgress((int) (position * 1000L / duration));
				positionText.setText(formatTime((int) position));
				handler.postDelayed(this, PROGRESS_PERIOD);
			}
		}
	};

	public HSSPlayerView(Context context) {
		this(context, null);
	}

	public HSSPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The shared listener is registered on the holder before the surface view is added to the
		// layout.
		surfaceCallback = listener;
		playlist.addListener(this, listener);

		surfaceView = new SurfaceView(context);
		surfaceView.setId(R.id.surfaceView);
		surfaceView.getHolder().addCallback(surfaceCallback);
		LayoutParams surfaceParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceParams.addRule(CENTER_IN_PARENT);
		addView(surfaceView, surfaceParams);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		drmInfoText = new TextView(context);
		videoInfoText = new TextView(context);
		infoTextView = new TextView(context);
		texts.addView(drmInfoText);
		texts.addView(videoInfoText);
		texts.addView(infoTextView);
		addView(texts, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		errorText = new TextView(context);
		errorText.setVisibility(INVISIBLE);
		LayoutParams errorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		errorParams.addRule(CENTER_IN_PARENT);
		addView(errorText, errorParams);

		loadingView = new ProgressBar(context);
		loadingView.setVisibility(INVISIBLE);
		LayoutParams loadingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(CENTER_IN_PARENT);
		addView(loadingView, loadingParams);

		controls = new LinearLayout(context);
		controls.setGravity(Gravity.CENTER_VERTICAL);
		previousButton = addButton(R.id.previousButton, R.string.player_previous);
		playPauseButton = addButton(R.id.playPauseButton, R.string.player_play);
		nextButton = addButton(R.id.nextButton, R.string.player_next);
		seekBar = new SeekBar(context);
		// 1000 steps, matching the per-mille arithmetic in progressUpdater.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(listener);
		// Weight 1 with zero width lets the seek bar take whatever width the buttons leave.
		controls.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		positionText = new TextView(context);
		controls.addView(positionText);
		// These buttons keep no field; only their ids tell them apart.
		addButton(R.id.audioButton, R.string.player_audio);
		addButton(R.id.captionsButton, R.string.player_captions);
		addButton(R.id.ratioButton, R.string.player_ratio);
		addButton(R.id.fullscreenButton, R.string.player_fullscreen);
		addButton(R.id.closeButton, R.string.player_close);
		LayoutParams controlsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		controlsParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(controls, controlsParams);

		listener.updateButtonVisibility();
		// Needs seekBar and positionText, so it must stay after both are created.
		resetProgress();
	}

	/**
	 * Buttons are appended in call order, so the order of addButton calls sets the left-to-right
	 * layout.
	 */
	private Button addButton(int id, int label) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(label);
		button.setOnClickListener(listener);
		controls.addView(button);
		return button;
	}

	/** The contents to play; selecting one opens it. */
	public Selector getPlaylist() {
		return playlist;
	}

	void setViewVisibility(View view, int visibility) {
		// Posted so the change runs on the view's thread, in order with other posted changes; a
		// null view is ignored.
		if (view != null)
			post(new SetVisibilityRunnable(this, view, visibility));
	}

	void showText(TextView textView, String text) {
		if (textView != null)
			post(new ShowTextRunnable(this, textView, text));
	}

	void setState(PlaybackState state) {
		this.state = state;
		// Changes the label directly rather than posting, so callers must already be on the UI
		// thread.
		playPauseButton.setText(state == PlaybackState.PLAYING ? R.string.player_pause : R.string.player_play);
	}

	/** Opens an item: a new SDK player on this view's surface. */
	void loadItem(PlaylistItem item) {
		// Releases the previous player and resets the state to INIT first.
		stopPlayback();
		try {
			player = new HSSPlayer(getContext());
			player.setPreparedListener(listener);
			player.setCompletionListener(listener);
			player.setErrorListener(listener);
			player.setInfoListener(listener);
			player.setVideoSizeListener(listener);
			player.setBufferingListener(listener);
			player.setPlayerEventListener(listener);
			player.setSubtitleListener(listener);
			player.setAdaptiveStreamingListener(listener);
			// Without a ready surface, the player is opened with no display set.
			if (surfaceReady)
				player.setDisplay(surfaceView.getHolder(), 0, 0, 0);
			setState(PlaybackState.OPENING);
			setViewVisibility(errorText, INVISIBLE);
			setViewVisibility(loadingView, VISIBLE);
			player.openWithLicense(item.getStreamUrl(), item.getLicenseUrl(), item.getCustomData());
		} catch (RuntimeException e) {
			setState(PlaybackState.INIT);
			setViewVisibility(loadingView, INVISIBLE);
			showText(errorText, e.getMessage());
		}
	}

	void play() {
		if (player == null)
			return;
		// Without a surface, autoPlay only records that playback should start; nothing is started
		// here.
		if (!surfaceReady) {
			autoPlay = true;
			return;
		}
		player.start2();
		setState(PlaybackState.PLAYING);
		startProgressUpdates();
		scheduleAutoHide();
	}

	void pause() {
		// Pausing works only from PLAYING. The controls are shown and stay up, because
		// autoHideControls hides them only while PLAYING.
		if (player != null && state == PlaybackState.PLAYING) {
			player.pause();
			setState(PlaybackState.PAUSED);
			showControls();
		}
	}

	void playpause() {
		// INIT and OPENING are ignored: READY or PAUSED start playback, and PLAYING pauses.
		if (state == PlaybackState.PLAYING)
			pause();
		else if (state == PlaybackState.PAUSED || state == PlaybackState.READY)
			play();
	}

	void stopPlayback() {
		// The progress loop is removed before the player is released.
		handler.removeCallbacks(progressUpdater);
		if (player != null) {
			player.release();
			player = null;
		}
		setState(PlaybackState.INIT);
	}

	void refreshVideoInfo() {
		// For example, 1280 by 720 shows "1280x720", while a width of 0 passes null as the text.
		showText(videoInfoText, videoWidth > 0 ? videoWidth + "x" + videoHeight : null);
	}

	void resetProgress() {
		seekPosition = 0;
		duration = 0;
		seekBar.setProgress(0);
		positionText.setText(formatTime(0));
	}

	void startProgressUpdates() {
		// Removing first keeps a single progress loop running when this is called while already
		// playing.
		handler.removeCallbacks(progressUpdater);
		handler.post(progressUpdater);
	}

	void showControls() {
		controlsState = CONTROLS_SHOWN;
		post(new UpdateControlsRunnable(this));
	}

	void hideControls() {
		controlsState = CONTROLS_HIDDEN;
		post(new UpdateControlsRunnable(this));
	}

	void autoHideControls() {
		if (state == PlaybackState.PLAYING)
			hideControls();
	}

	void scheduleAutoHide() {
		// Removing the pending message restarts the three-second delay, so each touch pushes the
		// hiding back.
		handler.removeMessages(PlayerHandler.MSG_AUTO_HIDE_CONTROLS);
		handler.sendEmptyMessageDelayed(PlayerHandler.MSG_AUTO_HIDE_CONTROLS, AUTO_HIDE_DELAY);
	}

	void updateControls(int controlsState) {
		controls.setVisibility(controlsState == CONTROLS_SHOWN ? VISIBLE : GONE);
	}

	void enterFullscreen() {
		fullscreen = true;
		setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	void exitFullscreen() {
		fullscreen = false;
		setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
	}

	void showAudioMenu() {
		showTrackMenu(audioTracks, false, new AudioItemClickListener(this));
	}

	void showSubtitlesMenu() {
		showTrackMenu(subtitleTracks, true, new SubtitleItemClickListener(this));
	}

	/** Pauses and lists the tracks over the video; a choice or a tap beside the list resumes. */
	private void showTrackMenu(ArrayList<LgyTrack> choices, boolean unselectedItem, AdapterView.OnItemClickListener onChoice) {
		// With no tracks, nothing happens: no menu opens and playback is not paused.
		if (choices == null || choices.isEmpty())
			return;
		pause();
		ListView list = new ListView(getContext());
		list.setAdapter(new TrackAdapter(this, choices, unselectedItem));
		list.setOnItemClickListener(onChoice);
		FrameLayout menu = new FrameLayout(getContext());
		// Taps on the frame outside the list go to DismissClickListener.
		menu.setOnClickListener(new DismissClickListener(this));
		menu.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Only the latest overlay is referenced; opening a second menu adds it on top and replaces
		// this reference.
		trackSelectionView = menu;
		addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** m:ss, or h:mm:ss from one hour. */
	String formatTime(int ms) {
		// For example, 3725000 ms gives 1 h, 2 min and 5 s, shown as 1:02:05, and 65000 ms gives
		// 1:05; fractions of a second are dropped.
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds %= 60;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds) : String.format("%d:%02d", minutes, seconds);
	}

	/** The SDK player draws each frame over the whole surface: there is nothing left to clear. */
	static void clearSurface(HSSPlayer player) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is consumed here. Returning true keeps the rest of the gesture on this
		// view, and other events go to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			showControls();
			scheduleAutoHide();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the playback state is saved, beside the superclass state.
		return new PlayerViewParcelable(super.onSaveInstanceState(), state);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable saved) {
		if (saved instanceof PlayerViewParcelable) {
			super.onRestoreInstanceState(((PlayerViewParcelable) saved).getSuperState());
			// Only whether the widget was PLAYING is restored; no position or item is kept.
			autoPlay = ((PlayerViewParcelable) saved).state == PlaybackState.PLAYING;
		} else {
			super.onRestoreInstanceState(saved);
		}
	}

	/** Saved state of the widget: whether it was playing. */
	static class PlayerViewParcelable extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new ParcelableCreator();

		final PlaybackState state;

		PlayerViewParcelable(Parcelable superState, PlaybackState state) {
			super(superState);
			this.state = state;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// The ordinal is written after the superclass state, so ParcelableCreator has to read
			// them back in that order.
			out.writeParcelable(getSuperState(), flags);
			out.writeInt(state.ordinal());
		}
	}
}

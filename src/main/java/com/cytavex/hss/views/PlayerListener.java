/*
 * Turns player, surface, seek bar, playlist and click callbacks for one HSSPlayerView into changes
 * to that view's shared fields, such as state, currentItem, video size and subtitleViews. Widget
 * updates from player callbacks are mostly posted as small runnables through view.post or
 * view.handler, and these read the view back through this listener. For completion, errors, info,
 * preparation and size changes, an external listener stored on the view runs before the built-in
 * handling. For errors and info, a true return from that listener suppresses the built-in display.
 */
package com.cytavex.hss.views;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cytavex.hss.HSSLogger;
import com.cytavex.hss.PlayerEventListener;
import com.cytavex.hss.PlayerType;
import com.cytavex.hss.R;
import com.cytavex.hss.error.PlaylistItem;
import com.cytavex.hss.error.SelectionListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgySubtitle;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.LgySDRMPlayer;

import java.util.ArrayList;

/**
 * Listener class for the HSSPlayer.
 */
final class PlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, SelectionListener, PlayerEventListener, LgyPlayer.AdaptiveStreamingListener, LgyPlayer.OnSubtitleEventListener {
	/**
	 * The view that every callback here reads and writes; the posted runnables reach it through
	 * this field.
	 */
	final HSSPlayerView view;
	
	PlayerListener(HSSPlayerView view) {
		super();
		
		this.view = view;
	}
	
	/**
	 * Returns a readable name for the given DRM type.
	 */
	static String drmName(int drmType) {
		String name;
		// Known module type codes map to short labels; any other code yields "?".
		switch (drmType) {
			case 1:
				name = "PR";
				break;
			case 2:
				name = "VMX";
				break;
			case 3:
				name = "WDV";
				break;
			case 4:
				name = "Marlin";
				break;
			case 769:
				name = "WDV_PR";
				break;
			default:
				name = "?";
				break;
		}
		return name;
	}
	
	/**
	 * An empty playlist hides all three buttons; otherwise previous shows past index 0 and next
	 * shows before the last item, e.g. three items at index 2 show previous only.
	 */
	public void updateButtonVisibility() {
	
		if (view.playlist.getCount() == 0) {
			view.setViewVisibility(view.playPauseButton, View.INVISIBLE);
			view.setViewVisibility(view.previousButton, View.INVISIBLE);
			view.setViewVisibility(view.nextButton, View.INVISIBLE);
		}
		else {
			int i = view.playlist.getSelectedIndex();
			
			if (i > 0) {
				view.setViewVisibility(view.previousButton, View.VISIBLE);
			}
			else {
				view.setViewVisibility(view.previousButton, View.INVISIBLE);
			}
			
			if (i+1 < view.playlist.getCount()) {
				view.setViewVisibility(view.nextButton, View.VISIBLE);
			}
			else {
				view.setViewVisibility(view.nextButton, View.INVISIBLE);
			}
		}
	}
	
	/**
	 * A null item stops playback unless still INIT; a different item stops any previous one and
	 * loads; re-selecting the current item does nothing.
	 */
	@Override
	public void onSelectionChanged(PlaylistItem feature) {
		if (feature == null) {
		
			if (view.state != PlaybackState.INIT) {
				HSSLogger.debug("HSSPlayerView", "no current item, stopping player");
				view.stopPlayback();
			}
			
			view.currentItem = null;
			view.setViewVisibility(view.playPauseButton, View.INVISIBLE);
			
			// reset values
			view.videoLevel = -1;
			view.videoBitrate = 0;
			view.videoWidth = 0;
			view.videoHeight = 0;
			
			view.refreshVideoInfo();
			view.resetProgress();
		}
		else if (view.currentItem != feature) {
			
			// see if we had an item previously, to stop then the player
			if (view.currentItem != null) {
				view.stopPlayback();
			}
			
			view.currentItem = feature;
			
			updateButtonVisibility();
			
			// reset values
			view.videoLevel = -1;
			view.videoBitrate = 0;
			view.videoWidth = 0;
			view.videoHeight = 0;
			
			view.refreshVideoInfo();
			view.resetProgress();
			view.showText(view.drmInfoText, null);
			view.showText(view.videoInfoText, null);
			// Loading comes last, after the old playback is stopped and the video info, progress
			// and text are reset.
			view.loadItem(view.currentItem);
		}
	}
	
	/**
	 * Listener for player events.
	 */
	@Override
	public void onPlayerEvent(Object player, PlayerType playerType) {
		// For the SDRM player type the object must be an LgySDRMPlayer, or the cast throws before
		// the user agent is set.
		view.currentPlayer = player;
		
		if (playerType == PlayerType.TYPE_LGYSDRMPLAYER) {
			((LgySDRMPlayer) player).setParam(LgyPlayer.PARAM_USER_AGENT, view.userAgent);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer, int)
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Passes the percent as arg1 so PlayerHandler swaps the loading and play/pause views on
		// its own thread.
		view.handler.sendMessage(view.handler.obtainMessage(PlayerHandler.MSG_UPDATE_BUFFERING, percent, 0));
	}
	
	/**
	 * The listener for events coming from the view.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.playPauseButton) {
			// Any state other than PAUSED, READY included, makes this button pause.
			if (view.state == PlaybackState.PAUSED) {
				view.play();
			}
			else {
				view.pause();
			}
		}
		else if (v.getId() == R.id.fullscreenButton) {
			if (view.fullscreen) {
				view.exitFullscreen();
			}
			else {
				view.enterFullscreen();
			}
		}
		else if (v.getId() == R.id.ratioButton) {
			// nothing to do for the ratio button
		}
		else if (v.getId() == R.id.audioButton) {
			// A menu listener returning true takes over the click; otherwise the built-in menu
			// opens, as for captions below.
			if (view.menuListener == null || view.menuListener.onAudioButtonClicked() == false) {
				view.showAudioMenu();
			}
		}
		else if (v.getId() == R.id.captionsButton) {
			if (view.menuListener == null || view.menuListener.onCaptionsButtonClicked() == false) {
				view.showSubtitlesMenu();
			}
		}
		else if (v.getId() == R.id.closeButton) {
			if (view.closeListener != null) {
				view.closeListener.onCloseClicked();
			}
		}
		else if (v.getId() == R.id.previousButton) {
			// Selects the previous index; updateButtonVisibility hides this button at index 0.
			view.playlist.select(view.playlist.getSelectedIndex() - 1);
		}
		else if (v.getId() == R.id.nextButton) {
			view.playlist.select(view.playlist.getNextIndex());
		}
	}
	
	/**
	 * The listener for the end of video or audio playback.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		HSSLogger.debug("HSSPlayerView", "onComplete");
		
		if (view.onCompletionListener != null) {
			view.onCompletionListener.onCompletion(mp);
		}
		
		// The posted CompletionRunnable sets READY, then selects the next playlist index, or index
		// 0 when none follows.
		view.handler.post(new CompletionRunnable(this));
	}
	
	/**
	 * The listener for errors during playback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean ret_value = false;
		
		if (view.onErrorListener != null) {
			ret_value = view.onErrorListener.onError(mp, what, extra);
		}
		
		// When the external listener returns true nothing is shown; otherwise each known code
		// picks a string resource, and other codes get the generic message with both numbers.
		if (ret_value == false) {
			
			switch (what) {
				case 288:
					view.showText(view.errorText, view.getContext().getString(R.string.player_error_rooted));
					break;
					
				case 257:
					view.showText(view.errorText, view.getContext().getString(R.string.player_error_update_components));
					break;
					
				case 258:
					view.showText(view.errorText, view.getContext().getString(R.string.player_error_drm));
					break;
					
				case 272:
					view.showText(view.errorText, view.getContext().getString(R.string.player_error_tv_output));
					break;
					
				default:
					view.showText(view.errorText, view.getContext().getString(R.string.player_error_generic, what, extra));
					break;
			}
			
			view.setViewVisibility(view.loadingView, View.INVISIBLE);
		}
		
		// we return true in any case
		return true;
	}
	
	@Override
	public void onHideSubtitle(int subId) {
		// The id is ignored: every shown subtitle view is removed, on the UI thread.
		view.post(new ClearSubtitlesRunnable(this));
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		boolean ret_value = false;
		
		if (view.onInfoListener != null) {
			ret_value = view.onInfoListener.onInfo(mp, what, extra);
		}
		
		// Each known code posts a runnable that rewrites the DRM status text; other codes are
		// ignored but still reported as handled.
		if (ret_value == false) {
			switch (what) {
				case 512: {
					view.handler.post(new RetrievingLicenseRunnable(this));
					break;
				}
					
				case 513: {
					view.handler.post(new LicenseFailedRunnable(this, extra));
					break;
				}
					
				case 256: {
					view.handler.post(new PersonalizingRunnable(this));
					break;
				}
					
				case 514:  {
					view.handler.post(new LicenseExpiryRunnable(this));
					break;
				}
					
				case 516: {
					view.handler.post(new NoLicenseRunnable(this));
					break;
				}
					
				case 336: {
					view.handler.post(new ClearTextRunnable(this));
					break;
				}
					
			}
		}
		
		// we return true in any case as we handled any information
		return true;
	}
	
	@Override
	public void onNewAudioLevelSelected(int audioLevel, int bitrate) {
		// Audio level changes are only forwarded; nothing is stored on the view or displayed.
		if (view.adaptiveStreamingListener != null) {
			view.adaptiveStreamingListener.onNewAudioLevelSelected(audioLevel, bitrate);
		}
	}
	
	@Override
	public void onNewVideoLevelSelected(int videoLevel, int bitrate) {
		view.videoLevel = videoLevel;
		view.videoBitrate = bitrate;
		
		// Built from the stored size and the new level, e.g. 1280x720, 2500000 bps, level 3 gives
		// "1280x720 / 2500kbps (3)".
		final String videoLevelText = String.format("%1$dx%2$d / %3$dkbps (%4$d)", view.videoWidth, view.videoHeight, view.videoBitrate / 1000L, view.videoLevel, view.audioLevel, view.audioBitrate);
		
		if (view.adaptiveStreamingListener != null) {
			view.adaptiveStreamingListener.onNewVideoLevelSelected(videoLevel, bitrate);
		}
		
		view.handler.post(new SetTextRunnable(this, videoLevelText));
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// get video/audio infos
		view.videoWidth = view.player.getVideoWidth();
		view.videoHeight = view.player.getVideoHeight();
		view.videoRatio = view.player.getSampleAspectRatio();
		
		// Size and ratio are stored before this call, but the track lists are rebuilt only after
		// it returns.
		if (view.onPreparedListener != null) {
			view.onPreparedListener.onPrepared(mp);
		}
		
		view.tracks = view.player.getTracks();
		// Fresh lists on each prepare, so null tracks leave both empty rather than stale.
		view.audioTracks = new ArrayList<LgyTrack>();
		view.subtitleTracks = new ArrayList<LgyTrack>();
		
		// separate audio and subtitles tracks
		if (view.tracks != null) {
			for (LgyTrack track : view.tracks) {
				if (track.getType() == LgyTrack.TrackType.TYPE_AUDIO) {
					view.audioTracks.add(track);
				}
				else if (track.getType() == LgyTrack.TrackType.TYPE_SUBTITLE) {
					view.subtitleTracks.add(track);
				}
			}
		}
		
		// Hiding the loader, setting READY, seeking and auto-play follow on the UI thread in
		// PreparedRunnable.
		view.post(new PreparedRunnable(this));
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress counts thousandths of the duration, e.g. duration 120000 with progress 250
			// gives 30000; only user drags update the text.
			view.seekPosition = (int) ((view.duration * progress) / 1000L);
			
			if (view.positionText != null) {
				view.positionText.setText(view.formatTime((int) view.seekPosition));
			}
		}
	}
	
	@Override
	public void onShowSubtitle(LgySubtitle subtitle) {
		// Null subtitles are dropped; each other one replaces what is on screen.
		if (subtitle != null) {
			view.post(new ShowSubtitleRunnable(this, subtitle));
		}
	}
	
	/**
	 * SeekBarListener to determine if the SeekBar has been used. 
	 * If a seek operation is detected, we update the video progress correspondingly.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the pending auto-hide so the controls stay visible while the user drags.
		view.handler.removeMessages(PlayerHandler.MSG_AUTO_HIDE_CONTROLS);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		view.seekPosition = (int) ((view.duration * seekBar.getProgress()) / 1000L);
		view.hideControls();
		
		// Subtitles are removed before seeking so text from the old position does not linger.
		for (TextView tv : view.subtitleViews.values()) {
			view.removeView(tv);
		}
		
		view.subtitleViews.clear();
		
		view.player.seekTo((int) view.seekPosition);
		
		view.scheduleAutoHide();
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		view.videoWidth = width;
		view.videoHeight = height;
		view.videoRatio = view.player.getSampleAspectRatio();
		
		if (view.onVideoSizeChangedListener != null) {
			view.onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
		}
		
		// Posted so that requestLayout runs on the UI thread after the new size is stored.
		view.post(new LayoutRunnable(this));
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		HSSLogger.warn("HSSPlayerView", "surface changed: " + width + "x" + height);
	}
	
    /**
     * SurfaceHolderListener implementation
     */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		HSSLogger.debug("HSSPlayerView", "surface created, current state: " + view.state + ", surfaceHolder: " + holder);
		
		// determine that our surface is created
		view.surfaceReady = true;
		
		// With no player yet, surfaceReady alone records the surface for later.
		if (view.player != null) {
			view.player.setDisplay(holder, 0, 0, 0);
		}
		
		// READY covers both a prepared item waiting for a surface and playback paused by
		// surfaceDestroyed, so either one resumes here.
		if (view.state == PlaybackState.READY || view.state == PlaybackState.PLAYING) {
			view.play();
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		HSSLogger.debug("HSSPlayerView", "surface destroyed");
		
		// determine that our surface is not created anymore
		view.surfaceReady = false;
		
		// Only PLAYING is paused; marking it READY lets surfaceCreated restart it, while a
		// user-paused item stays paused.
		if (view.state == PlaybackState.PLAYING) {
			
			view.pause();
			
			// we'll resume after if we were playing
			view.setState(PlaybackState.READY);
		}
		
		if (view.player != null) {
			// Detaches the surface so the player no longer draws to the destroyed holder.
			view.player.setDisplay((SurfaceHolder) null, 0, 0, 0);
		}
	}
}

/*
 * Adapts an LgySDRMPlayer, built from a context, database path and content bytes, to the
 * MediaPlayerBackend contract. Every method forwards to the player only while the field is
 * non-null. release both frees the player and clears the field, so any call made afterward becomes
 * a no-op or returns a fallback instead of touching a released player.
 */
package com.cytavex.hss;

import android.content.Context;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.view.SurfaceHolder;

import com.cytavex.player.LgyPlayer.AdaptiveStreamingListener;
import com.cytavex.player.LgyPlayer.ExtraInfoListener;
import com.cytavex.player.LgyPlayer.OnSubtitleEventListener;
import com.cytavex.player.LgyTrack;
import com.cytavex.player.LgyTrack.TrackType;
import com.cytavex.splayer.LgySDRMPlayer;
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.splayer.SPlayerVerimatrixHandler;

final class SdrmPlayerWrapper extends MediaPlayerBackend {
	
	/**
	 * Null only after release, because the constructor always assigns it; every guard below exists
	 * for the post-release state.
	 */
	private LgySDRMPlayer player = null;

	public SdrmPlayerWrapper(Context context, String dbPath, byte[] content) {
		player = new LgySDRMPlayer(context, dbPath, content);
	}

	@Override
	public final int pause() {
		// -1 is the fallback for every int control call (pause, open, stop, start and track index)
		// when no player exists.
		return (player != null) ? player.pause() : -1;
	}

	@Override
	public final int getSelectedTrackIndex(TrackType type) {
		return (player != null) ? player.getSelectedTrackIndex(type) : -1;
	}

	@Override
	public final int open(String url) {
		// The second argument is always false, so callers of this backend cannot change that
		// option.
		return (player != null) ? player.open(url, false) : -1;
	}

	@Override
	public final void setIoCallback(int iocba) {
		if (player != null) {
			player.setIOCallback(iocba);
		}
	}

	@Override
	public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		if (player != null) {
			player.setOnBufferingUpdateListener(listener);
		}
	}

	@Override
	public final void setOnCompletionListener(OnCompletionListener listener) {
		if (player != null) {
			player.setOnCompletionListener(listener);
		}
	}

	@Override
	public final void setOnErrorListener(OnErrorListener listener) {
		if (player != null) {
			player.setOnErrorListener(listener);
		}
	}

	@Override
	public final void setOnInfoListener(OnInfoListener listener) {
		if (player != null) {
			player.setOnInfoListener(listener);
		}
	}

	@Override
	public final void setOnPreparedListener(OnPreparedListener listener) {
		if (player != null) {
			player.setOnPreparedListener(listener);
		}
	}

	@Override
	public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		if (player != null) {
			player.setOnVideoSizeChangedListener(listener);
		}
	}

	@Override
	public final void setDisplay(SurfaceHolder holder, int sar_num, int sar_den, int density) {
		if (player != null) {
			player.setDisplay(holder, sar_num, sar_den, density);
		}
	}

	@Override
	public final void setCustomDrmCredentialsHandler(LgyDRMHandler handler2) {
		if (player != null) {
			player.setCustomDRMCredentialsHandler(handler2);
		}
	}

	@Override
	public final void setAdaptiveStreamingListener(AdaptiveStreamingListener adaptiveStreamingListener) {
		if (player != null) {
			player.setAdaptiveStreamingListener(adaptiveStreamingListener);
		}
	}

	@Override
	public final void setExtraInfoListener(ExtraInfoListener extraInfoListener) {
		if (player != null) {
			player.setExtraInfoListener(extraInfoListener);
		}
	}

	@Override
	public final void setOnSubtitleEventListener(OnSubtitleEventListener listener) {
		if (player != null) {
			player.setOnSubtitleEventListener(listener);
		}
	}

	@Override
	public final void setModuleHandler(SPlayerModuleInitHandler handler) {
		if (player != null) {
			player.setModuleHandler(handler);
		}
	}

	@Override
	public final void setVerimatrixHandler(SPlayerVerimatrixHandler handler) {
		if (player != null) {
			player.setVerimatrixHandler(handler);
		}
	}

	@Override
	public final void setScreenOnWhilePlaying(boolean screenOn) {
		if (player != null) {
			player.setScreenOnWhilePlaying(screenOn);
		}
	}

	@Override
	public final void setCustomDataAndUrlForLicenses(byte[] customData, String url) {
		if (player != null) {
			player.setCustomDataAndURLForLicenses(customData, url);
		}
	}

	@Override
	public final boolean setPosition(long position) {
		// Returns false without a player, the same result as a failed seek.
		return (player != null) ? player.setPosition(position) : false;
	}

	@Override
	public final boolean selectTrack(TrackType type, int id) {
		return (player != null) ? player.selectTrack(type, id) : false;
	}

	@Override
	public final long getPosition() {
		// 0 without a player, the same fallback used by getDuration, the video size and
		// getLicenseEndDate.
		return (player != null) ? player.getPosition() : 0;
	}

	@Override
	public final boolean isPlaying() {
		return (player != null) ? player.isPlaying() : false;
	}

	@Override
	public final void release() {
		if (player != null) {
			player.release();
		}
		player = null;
	}

	@Override
	public final long getDuration() {
		return (player != null) ? player.getDuration() : 0;
	}

	@Override
	public final int getVideoWidth() {
		return (player != null) ? player.getVideoWidth() : 0;
	}

	@Override
	public final int getVideoHeight() {
		return (player != null) ? player.getVideoHeight() : 0;
	}

	@Override
	public final double getSampleAspectRatio() {
		// 1.0 is a neutral square-pixel ratio, so callers can multiply by it without a null check.
		return (player != null) ? player.getSampleAspectRatio() : 1.0;
	}

	@Override
	public final LgyTrack[] getTracks() {
		// Unlike the other queries, returns null rather than an empty array, so callers must check
		// before iterating.
		return (player != null) ? player.getTracks() : null;
	}

	@Override
	public final int stop() {
		return (player != null) ? player.stop() : -1;
	}

	@Override
	public final int start() {
		return (player != null) ? player.start() : -1;
	}

	@Override
	public final Object getPlayer() {
		// Returns the raw player, or null after release.
		return player;
	}

	@Override
	public final long getLicenseEndDate() {
		return (player != null) ? player.getLicenseEndDate() : 0;
	}
	
}

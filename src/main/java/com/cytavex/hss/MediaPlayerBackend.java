/*
 * Declares the playback operations the package drives: open, start, pause, stop, seek, track
 * selection, display binding, listener registration and DRM or license setup. Concrete subclasses
 * such as SdrmPlayerWrapper forward each call to an underlying player. In that wrapper, int
 * control calls return -1 and queries return neutral values once no player exists.
 */
package com.cytavex.hss;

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
import com.cytavex.splayer.SPlayerModuleInitHandler;
import com.cytavex.splayer.SPlayerVerimatrixHandler;

abstract class MediaPlayerBackend {

	public abstract int pause();

	/**
	 * SdrmPlayerWrapper returns -1 here when it has no player.
	 */
	public abstract int getSelectedTrackIndex(TrackType type);

	public abstract int open(String url);

	public abstract void setIoCallback(int iocba);

	public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public abstract void setOnCompletionListener(OnCompletionListener listener);

	public abstract void setOnErrorListener(OnErrorListener listener);

	public abstract void setOnInfoListener(OnInfoListener listener);

	public abstract void setOnPreparedListener(OnPreparedListener listener);

	public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	/**
	 * The sample aspect ratio is passed as a numerator and denominator pair together with a
	 * density, all forwarded unchanged.
	 */
	public abstract void setDisplay(SurfaceHolder holder, int sar_num, int sar_den, int density);

	public abstract void setCustomDrmCredentialsHandler(LgyDRMHandler handler2);

	public abstract void setAdaptiveStreamingListener(AdaptiveStreamingListener adaptiveStreamingListener);

	public abstract void setExtraInfoListener(ExtraInfoListener extraInfoListener);

	public abstract void setOnSubtitleEventListener(OnSubtitleEventListener listener);

	public abstract void setModuleHandler(SPlayerModuleInitHandler handler);

	public abstract void setVerimatrixHandler(SPlayerVerimatrixHandler handler);

	public abstract void setScreenOnWhilePlaying(boolean screenOn);

	/**
	 * Pairs opaque custom data with the URL used for license requests.
	 */
	public abstract void setCustomDataAndUrlForLicenses(byte[] customData, String url);

	public abstract boolean setPosition(long position);

	public abstract boolean selectTrack(TrackType type, int id);

	public abstract long getPosition();

	public abstract boolean isPlaying();

	public abstract void release();

	public abstract long getDuration();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract double getSampleAspectRatio();

	public abstract LgyTrack[] getTracks();

	public abstract int stop();

	public abstract int start();

	/**
	 * Returns the wrapped player as Object, so callers must cast it to the concrete type; it can
	 * be null after release.
	 */
	public abstract Object getPlayer();
	
	/**
	 * SdrmPlayerWrapper returns 0 here when it has no player.
	 */
	public abstract long getLicenseEndDate();

}

/*
 * Replaces the player view's SurfaceView with a new one at the same place, but only when a player
 * exists.
 */
package com.cytavex.hss.views;

import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.cytavex.hss.R;
import com.cytavex.hss.HSSLogger;

final class ResetSurfaceRunnable implements Runnable
{
	final HSSPlayerView playerView;
	/**
	 * Stored so the new surface takes the old one's position in the RelativeLayout.
	 */
	final RelativeLayout.LayoutParams layoutParams;

	ResetSurfaceRunnable(HSSPlayerView playerView, RelativeLayout.LayoutParams layoutParams)
	{
		this.playerView = playerView;
		this.layoutParams = layoutParams;
	}

	@Override
	public final void run()
	{
		if( this.playerView.player != null)
		{
			// The player is stopped and the state set to READY before the surface goes, so it is
			// not playing while the surface is torn down.
			this.playerView.player.stop();
			this.playerView.setState(PlaybackState.READY);
			// The callback is detached first, so destroying the old surface does not reach
			// surfaceCallback.
			this.playerView.surfaceView.getHolder().removeCallback(this.playerView.surfaceCallback);
			HSSLogger.debug("HSSPlayerView", "remove view");
			this.playerView.removeView(this.playerView.surfaceView);
			
			// create a new surface and add it at the right index, with the right layout params to restore correct position
			this.playerView.surfaceView = new SurfaceView(this.playerView.getContext());
			// Reusing the same id keeps layout rules that refer to R.id.surfaceView working.
			this.playerView.surfaceView.setId(R.id.surfaceView);
			this.playerView.surfaceView.getHolder().addCallback(this.playerView.surfaceCallback);
			HSSLogger.debug("HSSPlayerView", "add new view");
			// Index 0 puts the surface first among the children, so the other views draw above it.
			this.playerView.addView(this.playerView.surfaceView, 0, layoutParams);
			this.playerView.surfaceView.invalidate();
			this.playerView.requestLayout();
		}
	}
}

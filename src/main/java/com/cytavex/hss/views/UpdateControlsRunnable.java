/*
 * Calls updateControls with the player view's current controlsState.
 */
package com.cytavex.hss.views;

final class UpdateControlsRunnable implements Runnable
{
	final HSSPlayerView playerView;

	UpdateControlsRunnable(HSSPlayerView playerView)
	{
		this.playerView = playerView;
	}

	@Override
	public final void run()
	{
		// controlsState is read when run, not when built, so it uses the latest value.
		this.playerView.updateControls(this.playerView.controlsState);
	}
}

/*
 * Closes the track selection view and then calls playpause on the owning player view, without
 * changing any track.
 */
package com.cytavex.hss.views;

import android.view.View;

final class CloseButtonListener implements android.view.View.OnClickListener
{
	final HSSPlayerView playerView;

	CloseButtonListener(HSSPlayerView playerView)
	{
		this.playerView = playerView;
	}

	@Override
	public final void onClick(View view)
	{
		playerView.removeView(playerView.trackSelectionView);
		playerView.playpause();
	}
}

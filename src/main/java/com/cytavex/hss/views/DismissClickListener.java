/*
 * Removes the track selection view from the player view and then calls playpause, with no track
 * change.
 */
package com.cytavex.hss.views;

import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener
{
	final HSSPlayerView playerView;

	DismissClickListener(HSSPlayerView playerView)
	{
		this.playerView = playerView;
	}

	@Override
	public final void onClick(View view)
	{
		this.playerView.removeView(this.playerView.trackSelectionView);
		this.playerView.playpause();
	}
}

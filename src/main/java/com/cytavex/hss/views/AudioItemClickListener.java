/*
 * Handles a tap on an audio track row by selecting that audio track on the player, if one exists,
 * then removing the track selection view and calling playpause.
 */
package com.cytavex.hss.views;

import android.view.View;
import android.widget.AdapterView;

import com.cytavex.player.LgyTrack;

final class AudioItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final HSSPlayerView playerView;

	AudioItemClickListener(HSSPlayerView playerView)
	{
		this.playerView = playerView;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if( this.playerView.player != null)
		{
			// The row id is cast to int; with TrackAdapter it is the track index, or -1 for the
			// unselected row.
			this.playerView.player.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, (int)id);
		}
		// Runs even when player is null, so the selection view still closes.
		this.playerView.removeView(this.playerView.trackSelectionView);
		this.playerView.playpause();
	}
}

/*
 * Handles a tap on a subtitle track row by selecting that subtitle track on the player, if one
 * exists, then removing the track selection view and calling playpause.
 */
package com.cytavex.hss.views;

import android.view.View;
import android.widget.AdapterView;

import com.cytavex.player.LgyTrack;

final class SubtitleItemClickListener implements android.widget.AdapterView.OnItemClickListener
{
	final HSSPlayerView playerView;

	SubtitleItemClickListener(HSSPlayerView playerView)
	{
		this.playerView = playerView;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if( this.playerView.player != null)
		{
			// With TrackAdapter the id is the track index, or -1 for the extra unselected row.
			this.playerView.player.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, (int)id);
		}
		this.playerView.removeView(this.playerView.trackSelectionView);
		this.playerView.playpause();
	}
}

/*
 * Adapts a list of LgyTrack objects into list rows, with an optional extra first row meaning no
 * track is selected. Row position is turned into a track, the track into an item id used by the
 * click listeners, and the track's metadata into a row label.
 */
package com.cytavex.hss.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavex.hss.R;
import com.cytavex.player.LgyTrack;

import java.util.ArrayList;

final class TrackAdapter extends BaseAdapter
{
	final HSSPlayerView playerView;
	private ArrayList tracks;
	/**
	 * When true, position 0 is the unselected row and every track sits one position later.
	 */
	private boolean hasUnselectedItem;
	private LayoutInflater inflater;

	public TrackAdapter(HSSPlayerView playerView, ArrayList tracks, boolean unselectedItem)
	{
		this.playerView = playerView;
		this.tracks = tracks;
		hasUnselectedItem = unselectedItem;
		inflater = LayoutInflater.from(playerView.getContext());
	}

	@Override
	public final int getCount()
	{
		// For example, 3 tracks with the unselected row give 4 rows.
		return hasUnselectedItem ? tracks.size() + 1 : tracks.size();
	}

	@Override
	public final Object getItem(int i)
	{
		// With the unselected row, position 0 gives null and position 2 gives tracks.get(1);
		// without it, positions map straight to indexes.
		return hasUnselectedItem ? i != 0 ? tracks.get(i - 1) : null : tracks.get(i);
	}

	@Override
	public final long getItemId(int i)
	{
		LgyTrack track = (LgyTrack)getItem(i);
		// The unselected row gets -1; any other row gets the track's own index, not its row
		// position.
		return track == null ? -1L : track.getIndex();
	}

	@Override
	public final View getView(int i, View view, ViewGroup parent)
	{
		if( view == null)
		{
			// Rows are only inflated when no view can be reused, and the root of trackItemLayout
			// must be a TextView for the cast below.
			view = inflater.inflate(playerView.trackItemLayout, parent, false);
		}
		TextView textView = (TextView)view;
		// The colour is set on every bind, so reused rows always get it.
		textView.setTextColor(playerView.getResources().getColorStateList(playerView.trackTextColor));
		LgyTrack track = (LgyTrack)getItem(i);
		if( track == null)
		{
			textView.setText(R.string.player_track_unselected);
		}
		else
		{
			// An absent "language" entry falls back to "und".
			String language = (String)track.getMetadatas().get("language");
			if( language == null)
				language = "und";
			String name = track.getMetadata("name");
			String label = name;
			if (name == null)
			{
				// An unnamed track with index 2 and no language is shown as "track #2 (und)".
				label = "track #" + track.getIndex();
			}
			textView.setText((new StringBuilder()).append(label).append(" (").append(language).append(")").toString());
		}
		return view;
	}
}

/*
 * Holds the views of one episode row, so EpisodeAdapter can rebind a recycled row without
 * searching its layout again.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class EpisodeHolder {

    final EpisodeAdapter adapter;

    public EpisodeHolder(EpisodeAdapter episodeAdapter) {
        adapter = episodeAdapter;
    }


    public TextView titleView;
    public ImageView csaView;
    public TextView summaryView;
    public TextView priceView;
}

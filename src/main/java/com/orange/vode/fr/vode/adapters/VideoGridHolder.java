/*
 * Keeps one grid cell's cover, title, subtitle and rating views, so VideoGridAdapter can rebind a
 * cell found through a view's tag.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class VideoGridHolder {

    final VideoGridAdapter adapter;

    public VideoGridHolder(VideoGridAdapter videoGridAdapter) {
        adapter = videoGridAdapter;
    }

    ImageView coverView;
    TextView titleView;
    TextView categoryView;
    ImageView csaView;
}

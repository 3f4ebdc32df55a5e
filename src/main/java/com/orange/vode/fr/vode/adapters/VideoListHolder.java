/*
 * Keeps one list row's cover, title, subtitle, details, price, from label, rating and check box
 * views, so VideoListAdapter2 can rebind a recycled row without searching its layout.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoListHolder {

    final VideoListAdapter2 adapter;

    public VideoListHolder(VideoListAdapter2 adapter) {
        this.adapter = adapter;
    }

    ImageView coverView;
    TextView titleView1;
    TextView titleView2;
    ImageView csaView;

    TextView categoryView;
    TextView extraView;
    TextView priceView;
    TextView fromView;
    CheckBox checkBox;
}

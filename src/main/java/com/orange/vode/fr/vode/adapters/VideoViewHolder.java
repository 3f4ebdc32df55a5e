/*
 * Caches the views of one VideoListAdapter row, including its price and "from" texts and its
 * selection checkbox, so getView can rebind a recycled row without looking them up again.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoViewHolder
{
    final VideoListAdapter adapter;

    // Views
    ImageView cover;
    TextView title;
    TextView subtitle;
    TextView extraTitle;
    TextView price;
    TextView summary;
    CheckBox checkBox;
    ImageView csaIcon;
    TextView fromText;

    public VideoViewHolder(VideoListAdapter adapter)
    {
        this.adapter = adapter;
    }

}

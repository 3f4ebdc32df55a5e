package com.orange.vode.fr.vode.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class HighlightViewHolder
{
    final HighlightAdapter adapter;

    // Views
    ImageView cover;
    TextView title;
    TextView category;
    ImageView csaIcon;

    public HighlightViewHolder(HighlightAdapter adapter)
    {
        this.adapter = adapter;
    }

}

/*
 * Caches the views of one BannerMosaicAdapter row so getView can rebind a recycled row without
 * looking them up again.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class BannerMosaicViewHolder
{
    final BannerMosaicAdapter adapter;

    // Views
    ImageView cover;
    TextView title;
    TextView category;
    ImageView csaIcon;

    public BannerMosaicViewHolder(BannerMosaicAdapter adapter)
    {
        this.adapter = adapter;
    }

}

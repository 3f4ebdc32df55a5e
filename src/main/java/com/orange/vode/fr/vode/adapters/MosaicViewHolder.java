/*
 * Caches the views of one MosaicAdapter row so getView can rebind a recycled row without looking
 * them up again.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class MosaicViewHolder
{
    final MosaicAdapter adapter;

    // Views
    ImageView cover;
    TextView title;
    TextView category;
    ImageView csaIcon;

    public MosaicViewHolder(MosaicAdapter adapter)
    {
        this.adapter = adapter;
    }

}

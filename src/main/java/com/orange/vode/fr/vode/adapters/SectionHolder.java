/*
 * Holds the views of one section row and the section currently bound to it. SectionAdapter
 * compares that section with the next one to decide whether the row's gallery needs a new adapter.
 */
package com.orange.vode.fr.vode.adapters;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.toolbox.views.CheckableRelativeLayout;
import com.android.toolbox.views.HorzListView;
import com.orange.vode.fr.vode.model.Content;

class SectionHolder {

    final SectionAdapter adapter;

    SectionHolder(SectionAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView titleView;
    public TextView countView;
    public HorzListView galleryView;
    public LinearLayout loadingView;
    public CheckableRelativeLayout container;
    public TextView moreView;
    public Content section;

}

/*
 * Forwards a tap in a section's horizontal gallery to the section adapter's selection listener,
 * passing the tapped item's id and source id. Taps are ignored when no listener is set, or when
 * the object at that position is not a VodItem.
 */
package com.orange.vode.fr.vode.adapters;

import android.view.View;
import android.widget.AdapterView;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.model.VodItem;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final SectionAdapter adapter;

    ItemClickListener(SectionAdapter sectionAdapter) {
        adapter = sectionAdapter;
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        if (adapter.itemListener != null) {
            Logger.debug(SectionAdapter.TAG, "[onItemClick] " + parent.getAdapter().getItemViewType(position));
            if (parent.getItemAtPosition(position) instanceof VodItem) {
                final VodItem item = (VodItem) parent.getItemAtPosition(position);
                adapter.itemListener.onItemSelected(item.getId(), item.getSourceId());
            }
        }
    }
}

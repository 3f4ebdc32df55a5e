/*
 * Shows a short toast with the long-pressed gallery item's label, placed near that item on screen.
 * The child index is the adapter position minus the first visible position, because the
 * AdapterView holds child views only for visible items. When no child matches, the press is not
 * consumed.
 */
package com.orange.vode.fr.vode.adapters;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.model.VodItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final SectionAdapter adapter;

    ItemLongClickListener(SectionAdapter sectionAdapter) {
        adapter = sectionAdapter;
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view, final int position, long id) {
        boolean result = false;
        if(parent.getChildAt(position - parent.getFirstVisiblePosition()) == null){
            result = false;
        }else{
            int[] location = new int[2];
            parent.getChildAt(position - parent.getFirstVisiblePosition()).getLocationOnScreen(location);
            Logger.debug("long click at : " + location[0]
                    + " " + location[1]);
            VodItem  vdItem = (VodItem)
                    parent.getItemAtPosition(position);
            Toast fav = Toast.makeText(adapter.context, VODE.getItemLabel(vdItem), Toast.LENGTH_SHORT);
            // The toast is anchored at the item's on-screen top-left corner, raised by 50 pixels.
            fav.setGravity(Gravity.TOP | Gravity.LEFT, location[0], location[1]-50);
            fav.show();
            // Returning true marks the long press as handled by this listener.
            result = true;
        }
        return result;
    }
}

/*
 * Toggles the VodItem stored in the clicked view's tag in the adapter's selection list, then tells
 * the adapter's selection listener, when one is set. The adapter sets the tag to the row's item
 * before attaching this listener, so each click affects the row that was bound last.
 */
package com.orange.vode.fr.vode.adapters;

import android.view.View;

import com.orange.vode.fr.vode.model.VodItem;

class VideoCheckClickListener implements View.OnClickListener
{

    final VideoListAdapter adapter;

    VideoCheckClickListener(VideoListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        VodItem asset = (VodItem) view.getTag();

        // Membership uses the list's equals check; a second click on the same item removes it.
        if (!adapter.selectedItems.contains(asset))
        {
            adapter.selectedItems.add(asset);
        }
        else
        {
            adapter.selectedItems.remove(asset);
        }

        if (adapter.selectionListener != null)
        {
            adapter.selectionListener.onSelectionChanged();
        }
    }

}

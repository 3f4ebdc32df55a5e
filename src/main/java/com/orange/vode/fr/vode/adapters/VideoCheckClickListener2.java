/*
 * Toggles one video's membership in the list adapter's selected items each time its check box is
 * clicked, then tells the selection listener, if any, that the selection changed. Membership goes
 * through the list's contains and remove, so it follows VodItem equality.
 */
package com.orange.vode.fr.vode.adapters;

import android.view.View;

import com.orange.vode.fr.vode.model.VodItem;

class VideoCheckClickListener2 implements View.OnClickListener {
    final VideoListAdapter2 adapter;

    final VodItem video;

    VideoCheckClickListener2(VideoListAdapter2 videoListAdapter2, VodItem v){
        this.adapter = videoListAdapter2;
        this.video = v;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectedItems.contains(video)) {
            adapter.selectedItems.add(video);
        } else {
            adapter.selectedItems.remove(video);
        }
        if(adapter.selectionListener != null){
            adapter.selectionListener.onSelectionChanged();
        }
    }
}

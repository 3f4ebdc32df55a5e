package com.orange.vode.fr.vode.listeners;

import android.view.View;

/**
 * Told of a tap or a long press on a cell of a grid row, with the item's index and id.
 */
public interface ItemEventListener {
    void onItemClick(View view, int position, long id);

    boolean onItemLongClick(View view, int position, long id);
}

/*
 * Click listener for one grid cell: it keeps the cell's flat item index and reports the view, that
 * index and its item id to the adapter's item listener, if one is set.
 */
package com.orange.vode.fr.vode.adapters;

import android.view.View;

class RowClickListener implements View.OnClickListener {

    final GridRowAdapter adapter;

    public RowClickListener(GridRowAdapter gridRowAdapter, int position){
        this.adapter = gridRowAdapter;
        this.position = position;
    }

    private int position;

    @Override
    public void onClick(View view) {
        if (this.adapter.itemListener != null) {
            this.adapter.itemListener.onItemClick(view, position, this.adapter.getItemId(position));
        }
    }
}

/*
 * Long-click counterpart of RowClickListener: it reports the cell's flat item index and item id to
 * the adapter's item listener and returns that listener's answer, or false when none is set,
 * leaving the press unconsumed.
 */
package com.orange.vode.fr.vode.adapters;

import android.view.View;

class RowLongClickListener implements View.OnLongClickListener {

    final GridRowAdapter adapter;

    public RowLongClickListener(GridRowAdapter gridRowAdapter, int position){
        this.adapter = gridRowAdapter;
        this.position = position;
    }
    private int position;

    @Override
    public boolean onLongClick(View view) {
        if(adapter.itemListener != null){
            return adapter.itemListener.onItemLongClick(view, position,
                adapter.getItemId(position));
        }else{
            return false;
        }
    }
}

package com.android.toolbox.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items; subclasses only build the row views. getItemAt, itemAt and
 * getEntry are the names the callers use for the same lookup.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    protected List items = new ArrayList();

    /**
     * Replaces the items with a copy of the given list (null empties it) and refreshes the views.
     */
    public void setItems(List newItems) {
        items = newItems == null ? new ArrayList() : new ArrayList(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        setItems(null);
    }

    /**
     * Null when the position is outside the list.
     */
    public Object getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public Object itemAt(int position) {
        return getItemAt(position);
    }

    public Object getEntry(int position) {
        return getItemAt(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

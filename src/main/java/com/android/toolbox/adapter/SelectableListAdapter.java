package com.android.toolbox.adapter;

import java.util.List;

/**
 * List adapter whose rows can be selected. The rows toggle their item in selectedItems and then
 * tell selectionListener, when one is set.
 */
public abstract class SelectableListAdapter extends ItemListAdapter {

    public interface SelectionListener {
        void onSelectionChanged();
    }

    public List selectedItems;
    public SelectionListener selectionListener;
}

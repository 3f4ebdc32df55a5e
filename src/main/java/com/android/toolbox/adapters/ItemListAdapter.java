package com.android.toolbox.adapters;

/**
 * The same list adapter under the adapters package.
 */
public abstract class ItemListAdapter extends com.android.toolbox.adapter.ItemListAdapter {
}

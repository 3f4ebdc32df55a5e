package com.android.toolbox.adapters;

/**
 * The same selectable adapter under the adapters package.
 */
public abstract class SelectableListAdapter extends com.android.toolbox.adapter.SelectableListAdapter {
}

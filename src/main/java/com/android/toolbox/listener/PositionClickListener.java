package com.android.toolbox.listener;

/**
 * The position click listener under the listener package.
 */
public class PositionClickListener extends com.android.toolbox.callbacks.PositionClickListener {

    public PositionClickListener(ItemClickListener listener, int position) {
        super(listener, position);
    }
}

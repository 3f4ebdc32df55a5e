package com.android.toolbox.listener;

/**
 * The item callback under the listener package.
 */
public interface ItemClickListener extends com.android.toolbox.callbacks.ItemCallback {
}

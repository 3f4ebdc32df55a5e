package com.android.toolbox.views;

/**
 * The item callback under the views package.
 */
public interface ViewPositionListener extends com.android.toolbox.callbacks.ItemCallback {
}

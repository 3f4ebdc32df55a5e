package com.android.toolbox.callbacks;

import android.view.View;

/**
 * Told which view was clicked and at which position of its list.
 */
public interface ItemCallback {
    void logPosition(View view, int position);
}

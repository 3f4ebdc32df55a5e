package com.android.toolbox.views;

/**
 * Told the id of a view once its size has been measured.
 */
public interface OnSizeMeasuredListener {
    void onSizeMeasured(int viewId);
}

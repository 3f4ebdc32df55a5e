package com.android.toolbox.listeners;

/**
 * Told the id of a text view whose size has changed.
 */
public interface TitleSizeListener {
    void onTitleSizeChanged(int id);
}

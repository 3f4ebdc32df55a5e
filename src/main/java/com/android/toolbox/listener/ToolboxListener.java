package com.android.toolbox.listener;

/**
 * Marks the activity that hosts the toolbox screens; the app calls nothing on it through this type.
 */
public interface ToolboxListener {
}

package com.android.toolbox.fragments;

/**
 * The dialog result listener under its other name.
 */
public interface DialogResultListener extends DialogListener {
}

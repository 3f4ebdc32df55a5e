package com.orange.vode.fr.vode.activity;

import android.support.v4.app.Fragment;

/**
 * Shows a tab's fragment as the new root of the back stack.
 */
class SelectTabRunnable implements Runnable {

    final MainActivity activity;
    final Fragment fragment;

    SelectTabRunnable(MainActivity main, Fragment f) {
        activity = main;
        fragment = f;
    }

    @Override
    public void run() {
        activity.addFragment(fragment, true, true);
    }
}

package com.orange.vode.fr.vode.activity;

import android.support.v4.app.Fragment;

/**
 * Shows a fragment in the main container, posted by showFragment.
 */
class ShowFragmentRunnable implements Runnable {

    final MainActivity activity;
    final boolean clear;
    final boolean back;
    final Fragment fragment;
    final boolean asyncAllowed;

    ShowFragmentRunnable(MainActivity main, boolean clearStack, boolean addToBackStack, Fragment f, boolean async) {
        activity = main;
        clear = clearStack;
        back = addToBackStack;
        fragment = f;
        asyncAllowed = async;
    }

    @Override
    public void run() {
        activity.addFragment(fragment, back, clear);
    }
}

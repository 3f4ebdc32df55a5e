package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Shows a fragment, posted by showFragment: a dialog in its own window over the screen, unless the
 * caller bypasses that (the fourth argument, LoginCallback's byPassAutoFlip); else in the main
 * container.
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
        // A dialog flips to its own window unless the caller bypasses that (the account tab's pages).
        if (fragment instanceof DialogFragment && !asyncAllowed) {
            ((DialogFragment) fragment).show(activity.getSupportFragmentManager(), "dialog");
        } else {
            activity.addFragment(fragment, back, clear);
        }
    }
}

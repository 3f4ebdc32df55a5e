package com.orange.vode.fr.vode.activity;

import android.support.v4.app.FragmentManager;

/**
 * When the back stack goes back to its root, the chevron acts as the drawer again.
 */
class BackStackSyncListener implements FragmentManager.OnBackStackChangedListener {

    final MainActivity activity;

    BackStackSyncListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onBackStackChanged() {
        activity.backNavigationEnabled = activity.getDialogHelper().getBackStackCount() > 1;
    }
}

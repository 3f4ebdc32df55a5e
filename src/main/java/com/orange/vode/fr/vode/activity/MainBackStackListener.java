/*
 * Keeps the action bar in step with the fragment back stack: the drawer indicator shows at a count
 * of exactly one, and the Up arrow shows above one.
 */
package com.orange.vode.fr.vode.activity;

import android.support.v4.app.FragmentManager;

class MainBackStackListener implements FragmentManager.OnBackStackChangedListener {

    final MainActivity activity;

    MainBackStackListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onBackStackChanged() {

        // For example, a count of 1 turns the drawer indicator on and Up off, a count of 2 turns
        // the indicator off and Up on, and a count of 0 turns both off.
        activity.drawerToggle.setDrawerIndicatorEnabled(activity.dialogHelper.getBackStackCount() == 1);
        activity.actionBar.setDisplayHomeAsUpEnabled(activity.dialogHelper.getBackStackCount() > 1);
        // Called after both flags change so the toggle redraws its icon for the new state.
        activity.drawerToggle.syncState();
    }
}

/*
 * When posted, calls syncState() on the main activity's drawer toggle so the drawer indicator
 * matches the drawer's current state.
 */
package com.orange.vode.fr.vode.activity;

class DrawerSyncRunnable implements Runnable {

    final MainActivity activity;

    DrawerSyncRunnable(MainActivity main) {
        activity = main;
    }

    @Override
    public void run() {
        activity.drawerToggle.syncState();
    }
}

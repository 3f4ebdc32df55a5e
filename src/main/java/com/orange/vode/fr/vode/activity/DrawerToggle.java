/*
 * Adds to the toolbar drawer toggle so that opening or closing the drawer also updates
 * MainActivity. Both events rebuild the options menu, and opening first collapses the search.
 */
package com.orange.vode.fr.vode.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The drawer toggle of the toolbar: an open drawer closes the search and shows the app name.
 */
class DrawerToggle extends ActionBarDrawerToggle {

    final MainActivity activity;

    DrawerToggle(MainActivity main, Activity host, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        super(host, drawerLayout, toolbar, openRes, closeRes);
        activity = main;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The superclass is called first so the toggle keeps its own drawer handling before the
        // menu changes.
        super.onDrawerOpened(drawerView);
        activity.collapseSearch();
        // The search is collapsed before invalidating, so the rebuilt menu is created with the
        // search closed.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.supportInvalidateOptionsMenu();
    }
}

package com.orange.vode.fr.vode.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * A second toggle on the same drawer; it only follows configuration changes.
 */
class SecondaryDrawerToggle extends ActionBarDrawerToggle {

    final MainActivity activity;

    SecondaryDrawerToggle(MainActivity main, Activity host, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        super(host, drawerLayout, toolbar, openRes, closeRes);
        activity = main;
    }
}

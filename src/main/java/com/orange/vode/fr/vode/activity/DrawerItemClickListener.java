package com.orange.vode.fr.vode.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A drawer entry opens its tab (entry i is tab i) and closes the drawer.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    DrawerItemClickListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showTab(position);
        activity.drawerLayout.closeDrawers();
    }
}

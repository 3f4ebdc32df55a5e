/*
 * Sends a click on its view to MainActivity.onBackPressed(), so that view acts like the system
 * back key.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

class MainBackClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainBackClickListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}

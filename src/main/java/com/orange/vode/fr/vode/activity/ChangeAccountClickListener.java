package com.orange.vode.fr.vode.activity;

import android.view.View;

/**
 * "Change account" in the account popup: closes it and opens the account tab.
 */
class ChangeAccountClickListener implements View.OnClickListener {

    final MainActivity activity;

    ChangeAccountClickListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(View view) {
        activity.accountPopup.dismiss();
        activity.showTab(3);
    }
}

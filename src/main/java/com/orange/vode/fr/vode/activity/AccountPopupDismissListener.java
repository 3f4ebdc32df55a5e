package com.orange.vode.fr.vode.activity;

import android.widget.PopupWindow;

/**
 * Notes when the account popup closed, so the menu click that closed it does not reopen it.
 */
class AccountPopupDismissListener implements PopupWindow.OnDismissListener {

    final MainActivity activity;

    AccountPopupDismissListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onDismiss() {
        activity.lastMenuClickTime = System.currentTimeMillis();
    }
}

package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.image.ReloadListener;

import java.util.List;

/**
 * The rents were reloaded after a purchase: the new ticket is known, so the user picks where to
 * watch.
 */
class TicketsRefreshCallback implements ReloadListener {

    final MainActivity activity;

    TicketsRefreshCallback(MainActivity main) {
        activity = main;
    }

    @Override
    public void showRents(List rents) {
        activity.hideLoading();
        activity.showTargetDialog(false, false);
    }
}

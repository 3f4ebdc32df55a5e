package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.model.VodItem;

/**
 * The user accepts the mobile-data warning: the video is bought with the pass.
 */
class PurchaseRetryListener implements PopupListener {

    final MainActivity activity;
    final VodItem video;

    PurchaseRetryListener(MainActivity main, VodItem item) {
        activity = main;
        video = item;
    }

    @Override
    public void onRetry() {
        activity.buyWithPass(video);
    }
}

package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.model.GiftRecord;

/**
 * The user accepts the mobile-data warning: the gift opens.
 */
class GiftRetryListener implements PopupListener {

    final MainActivity activity;
    final GiftRecord gift;

    GiftRetryListener(MainActivity main, GiftRecord record) {
        activity = main;
        gift = record;
    }

    @Override
    public void onRetry() {
        activity.openVideoFromArticleLink(gift);
    }
}

package com.orange.vode.fr.vode.activity;

/**
 * The user accepts the price the server asked for: the purchase starts again with it (the price
 * is already stored as the sheet's price).
 */
class BadPriceRetryListener implements PopupListener {

    final MainActivity activity;
    final String realPrice;

    BadPriceRetryListener(MainActivity main, String price) {
        activity = main;
        realPrice = price;
    }

    @Override
    public void onRetry() {
        activity.startRent();
    }
}

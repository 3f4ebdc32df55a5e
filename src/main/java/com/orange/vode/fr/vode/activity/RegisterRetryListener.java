package com.orange.vode.fr.vode.activity;

/**
 * Retries the purchase checks after a failed terminal registration.
 */
class RegisterRetryListener implements OnRetryListener {

    final MainActivity activity;

    RegisterRetryListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onRetry() {
        activity.startRent();
    }
}

package com.orange.vode.fr.vode.activity;

/**
 * Confirms the exit asked for by back on the home screen.
 */
class ExitRetryListener implements PopupListener {

    final MainActivity activity;

    ExitRetryListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onRetry() {
        activity.finish();
    }
}

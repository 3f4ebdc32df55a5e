package com.orange.vode.fr.vode.activity;

/**
 * After the terminal is registered for an article already paid for: where to watch it.
 */
class PostRegisterRunnable implements Runnable {

    final MainActivity activity;

    PostRegisterRunnable(MainActivity main) {
        activity = main;
    }

    @Override
    public void run() {
        activity.showTargetDialog(false, activity.getCurrentTab() == 1);
    }
}

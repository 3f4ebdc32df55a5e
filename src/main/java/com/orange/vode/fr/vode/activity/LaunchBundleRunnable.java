package com.orange.vode.fr.vode.activity;

/**
 * Opens the page the launch extras ask for.
 */
class LaunchBundleRunnable implements Runnable {

    final MainActivity activity;

    LaunchBundleRunnable(MainActivity main) {
        activity = main;
    }

    @Override
    public void run() {
        activity.handleLaunchBundle();
    }
}

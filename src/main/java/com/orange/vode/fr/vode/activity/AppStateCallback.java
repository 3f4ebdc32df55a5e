package com.orange.vode.fr.vode.activity;

/**
 * Run by AppState.init from onCreate: the launch extras (deep link, push, TV app) are handled
 * once the activity is set up, on its handler.
 */
class AppStateCallback implements Runnable {

    final MainActivity activity;

    AppStateCallback(MainActivity main) {
        activity = main;
    }

    @Override
    public void run() {
        activity.mHandler.postSafe(new LaunchBundleRunnable(activity));
    }
}

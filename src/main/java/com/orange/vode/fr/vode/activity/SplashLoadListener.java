/*
 * Leaves the splash screen whatever the outcome of the category load. Success and failure both
 * send message 1 to the activity's handler after 200 ms, and the categories and message are not
 * used.
 */
package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.async.CategoriesCallback;

import java.util.List;

class SplashLoadListener implements CategoriesCallback {

    final SplashActivity activity;

    SplashLoadListener(SplashActivity splash) {
        activity = splash;
    }

    @Override
    public void onFailure(String message) {
        activity.handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    public void onListCategories(List categories, String message) {
        activity.handler.sendEmptyMessageDelayed(1, 200);
    }
}

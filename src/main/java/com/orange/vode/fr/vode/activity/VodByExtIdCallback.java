package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.async.ItemErrorCallback;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * Opens the sheet of the video loaded by showVideoByExtId (deep links, push, TV app, home).
 */
class VodByExtIdCallback implements ItemErrorCallback {

    final MainActivity activity;

    VodByExtIdCallback(MainActivity main) {
        activity = main;
    }

    @Override
    public void onItemReady(VodItem item) {
        VodByArticleCallback.showVideoSheet(activity, item);
    }

    @Override
    public void onError(String error) {
        VodByArticleCallback.showLoadError(activity);
    }
}

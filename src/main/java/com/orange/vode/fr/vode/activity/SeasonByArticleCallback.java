package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.async.ItemErrorCallback;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * Opens the sheet of the season loaded by showSeasonByArticle. On failure the previous video
 * source is put back.
 */
class SeasonByArticleCallback implements ItemErrorCallback {

    final MainActivity activity;
    final String lastVideoSource;
    final VodItem article;

    SeasonByArticleCallback(MainActivity main, String previousSource, VodItem item) {
        activity = main;
        lastVideoSource = previousSource;
        article = item;
    }

    @Override
    public void onItemReady(VodItem item) {
        SeasonByIdCallback.showSeasonSheet(activity, item, article.getId());
    }

    @Override
    public void onError(String error) {
        MainActivity.VIDEO_SOURCE = lastVideoSource;
        VodByArticleCallback.showLoadError(activity);
    }
}

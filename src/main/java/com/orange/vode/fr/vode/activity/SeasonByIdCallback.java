/*
 * Shows the season sheet once a season load ends: a loaded item becomes the current article and
 * its sheet opens, while a failed or empty load shows the no-content warning. The error text is
 * ignored.
 */
package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.async.ItemErrorCallback;
import com.orange.vode.fr.vode.fragments.SeasonSheetFragment;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * Opens the sheet of the season loaded by showSeason.
 */
class SeasonByIdCallback implements ItemErrorCallback {

    /**
     * Host that receives the loading state, the current article and the sheet.
     */
    final MainActivity activity;
    /**
     * The season id given to showSeason; the sheet is built from it, not from the loaded item's
     * id.
     */
    final String season;

    SeasonByIdCallback(MainActivity main, String seasonId) {
        activity = main;
        season = seasonId;
    }

    @Override
    public void onItemReady(VodItem item) {
        showSeasonSheet(activity, item, season);
    }

    @Override
    public void onError(String error) {
        VodByArticleCallback.showLoadError(activity);
    }

    static void showSeasonSheet(MainActivity activity, VodItem item, String seasonId) {
        // Hidden first so the spinner goes away on the error path as well.
        activity.hideLoading();
        // A null item counts as a failed load.
        if (item == null) {
            VodByArticleCallback.showLoadError(activity);
            return;
        }
        activity.setCurrentArticle(item);
        // The sheet takes the caller's season id plus the item's primary catalog id.
        VodByArticleCallback.showSheet(activity, SeasonSheetFragment.newInstance(seasonId, item.getPrimaryCatalogId()),
                "SeasonSheetFragment");
    }
}

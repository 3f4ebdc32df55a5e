package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.async.ItemErrorCallback;
import com.orange.vode.fr.vode.fragments.VideoSheetFragment;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * Opens the sheet of the article loaded by showVideoByArticle. On failure the previous video
 * source is put back.
 */
class VodByArticleCallback implements ItemErrorCallback {

    final MainActivity activity;
    final String lastVideoSource;

    VodByArticleCallback(MainActivity main, String previousSource) {
        activity = main;
        lastVideoSource = previousSource;
    }

    @Override
    public void onItemReady(VodItem item) {
        showVideoSheet(activity, item);
    }

    @Override
    public void onError(String error) {
        MainActivity.VIDEO_SOURCE = lastVideoSource;
        showLoadError(activity);
    }

    /**
     * The sheet of the item, which becomes the current article: a dialog tagged "dialog" on
     * tablets, a screen tagged "VideoSheetFragment" on phones.
     */
    static void showVideoSheet(MainActivity activity, VodItem item) {
        activity.hideLoading();
        if (item == null) {
            showLoadError(activity);
            return;
        }
        activity.setCurrentArticle(item);
        showSheet(activity, VideoSheetFragment.newInstance(item.getId(), activity), "VideoSheetFragment");
    }

    static void showSheet(MainActivity activity, DialogFragment sheet, String phoneTag) {
        if (VODE.isTablet(activity)) {
            sheet.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            activity.getDialogHelper().addFragment(R.id.fragment_container, sheet, true, phoneTag);
        }
    }

    static void showLoadError(MainActivity activity) {
        activity.hideLoading();
        activity.showWarning(activity.getString(R.string.error_no_content));
    }
}

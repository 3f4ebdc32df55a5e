package com.orange.vode.fr.vode.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogDismissListener;
import com.orange.vode.fr.vode.utils.VodeUrls;

/**
 * OK on the "download the TV app" dialog opens the TV app's store page.
 */
class OtvpDownloadListener implements DialogDismissListener {

    final MainActivity activity;

    OtvpDownloadListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onDialogDismissed(DialogFragment dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VodeUrls.playStoreUrl)));
    }
}

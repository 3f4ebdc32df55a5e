/*
 * On click, passes the seek bar's progress minus 30000 to castManager.j(); for example, a progress
 * of 95000 passes 65000. Exceptions are logged under the activity's TAG.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

class PreviousItemClickListener implements View.OnClickListener {

    final VODECastControllerActivity activity;

    PreviousItemClickListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void onClick(View v) {
        try {
            // A progress below 30000 gives a negative value, for example 20000 gives -10000, and
            // it is passed on unchanged.
            activity.castManager.j(activity.seekBar.getProgress() - 30 * 1000);
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
            com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(VODECastControllerActivity.TAG, "Failed to move to the previous item in the queue", e);
        }
    }
}

/*
 * On click, calls castManager.G() on the cast controller activity. Each of the three cast
 * exception types it can throw is caught and logged under the activity's TAG, so a failed click
 * changes nothing on screen.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

class NextItemClickListener implements View.OnClickListener {

    final VODECastControllerActivity activity;

    NextItemClickListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.castManager.G();
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.CastException e) {
            com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(VODECastControllerActivity.TAG, "Failed to move to the next item in the queue", e);
        }
    }
}

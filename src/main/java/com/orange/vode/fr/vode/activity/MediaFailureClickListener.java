/*
 * Opens the activity's tracks dialog on click. If the cast connection is missing or temporarily
 * disconnected, the exception is logged under the activity's TAG, and the click has no other
 * effect.
 */
package com.orange.vode.fr.vode.activity;

import android.view.View;

class MediaFailureClickListener implements View.OnClickListener {

    final VODECastControllerActivity activity;

    MediaFailureClickListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.showTracksDialog();
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
            com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(VODECastControllerActivity.TAG, "Failed to get the media", e);
        }
    }
}

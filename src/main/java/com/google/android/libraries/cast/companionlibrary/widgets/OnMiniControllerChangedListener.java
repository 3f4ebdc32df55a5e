package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.view.View;

public interface OnMiniControllerChangedListener extends com.google.android.libraries.cast.companionlibrary.cast.b.OnFailedListener {

    /**
     * Both actions may throw NoConnectionException or TransientNetworkDisconnectionException. The click listeners c_2 and d_2 in this package turn
     * these into failure messages.
     */
    void a(Context context) throws com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException,
            com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException;

    void a(View view) throws com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException,
            com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException;
}

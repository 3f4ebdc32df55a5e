package com.orange.labs.cast.common.oms.api;

import android.os.Bundle;

/**
 * Told when the link of an {@link ApiClient} to its device is up, or lost.
 */
public interface ConnectionCallbacks {
    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);
}

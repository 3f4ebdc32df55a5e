package com.orange.labs.cast.common.oms.api;

import com.orange.labs.cast.common.oms.ConnectionResult;

/**
 * Told when an {@link ApiClient} cannot reach its device.
 */
public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}

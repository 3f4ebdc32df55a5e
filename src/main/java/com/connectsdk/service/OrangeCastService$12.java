/*
 * Connection step that launches webAppId, passing relaunchIfRunning through unchanged, and routes
 * the result through an OrangeCastService$ApplicationConnectionResultCallback. That callback's
 * listener is OrangeCastService$12$1, which forwards success or failure to listener.
 */
package com.connectsdk.service;

import com.connectsdk.service.sessions.WebAppSession;
import com.orange.labs.cast.Cast;

class OrangeCastService$12 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final String webAppId;
    final boolean relaunchIfRunning;
    final WebAppSession.LaunchListener listener;

    OrangeCastService$12(OrangeCastService service, String webAppId, boolean relaunchIfRunning,
            WebAppSession.LaunchListener listener) {
        this.service = service;
        this.webAppId = webAppId;
        this.relaunchIfRunning = relaunchIfRunning;
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        Cast.castApi.launchApplication(service.mApiClient, webAppId, relaunchIfRunning).setResultCallback(
                new OrangeCastService$ApplicationConnectionResultCallback(service, new OrangeCastService$12$1(this)));
    }
}

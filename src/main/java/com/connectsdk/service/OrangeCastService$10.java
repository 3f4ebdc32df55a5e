/*
 * Connection step that, once onConnected fires, launches the media receiver application through
 * the cast API and hands the launch result to the callback supplied at construction.
 */
package com.connectsdk.service;

import com.orange.labs.cast.Cast;

class OrangeCastService$10 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final String mediaAppId;
    final OrangeCastService$ApplicationConnectionResultCallback webAppLaunchCallback;

    OrangeCastService$10(OrangeCastService service, String mediaAppId,
            OrangeCastService$ApplicationConnectionResultCallback webAppLaunchCallback) {
        this.service = service;
        this.mediaAppId = mediaAppId;
        this.webAppLaunchCallback = webAppLaunchCallback;
    }

    @Override
    public void onConnected() {
        // relaunch only when another application is currently active
        boolean relaunchIfRunning = !mediaAppId.equals(service.currentAppId);
        // With currentAppId null, equals returns false and relaunchIfRunning becomes true;
        // mediaAppId itself must be non-null because equals is called on it.
        Cast.castApi.launchApplication(service.mApiClient, mediaAppId, relaunchIfRunning).setResultCallback(webAppLaunchCallback);
    }
}

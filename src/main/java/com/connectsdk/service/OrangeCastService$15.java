/*
 * Connection step that joins an existing web application using the app id stored in the launch
 * session, and hands the join result to the callback given at construction.
 */
package com.connectsdk.service;

import com.connectsdk.service.sessions.LaunchSession;
import com.orange.labs.cast.Cast;

class OrangeCastService$15 implements OrangeCastService$ConnectionListener {
    final OrangeCastService service;
    final LaunchSession webAppLaunchSession;
    final OrangeCastService$ApplicationConnectionResultCallback webAppLaunchCallback;

    OrangeCastService$15(OrangeCastService service, LaunchSession webAppLaunchSession,
            OrangeCastService$ApplicationConnectionResultCallback webAppLaunchCallback) {
        this.service = service;
        this.webAppLaunchSession = webAppLaunchSession;
        this.webAppLaunchCallback = webAppLaunchCallback;
    }

    @Override
    public void onConnected() {
        // getAppId is read only now, once the connection is ready, not when this step was built.
        Cast.castApi.joinApplication(service.mApiClient, webAppLaunchSession.getAppId()).setResultCallback(webAppLaunchCallback);
    }
}

/*
 * Receives cast-consumer events for VODECastControllerActivity. Most overrides only log their
 * arguments, and two have empty bodies. Only d() and e() act on the activity: d() refreshes the
 * tracks button and then calls castFragment.a(), while e() calls only castFragment.a().
 */
package com.orange.vode.fr.vode.activity;

import android.support.v7.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.sessions.WebAppSession;
import com.android.toolbox.Logger;

class CastControllerCallback extends com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumerImpl {
    final VODECastControllerActivity activity;

    CastControllerCallback(VODECastControllerActivity cast) {
        activity = cast;
    }

    @Override
    public void a(double volume, boolean isMute) {
    }

    @Override
    public void a(int reason) {
        Logger.debug("onConnectionSuspended() was called with cause: " + reason);
    }

    @Override
    public void a(int resourceId, int statusCode) {
        // A resourceId of zero or less has no string resource to look up, so the text "Not
        // Available" is logged instead; for example, a(0, 5) logs "Not Available, status code: 5".
        Logger.error("Action failed, reason:  "
                + (resourceId > 0 ? activity.getString(resourceId) : "Not Available") + ", status code: " + statusCode);
    }

    @Override
    public void a(MediaRouter.RouteInfo routeInfo) {
        Logger.debug("Route is visible: " + routeInfo);
    }

    @Override
    public void a(ConnectableDevice device) {
        Logger.debug("device: " + device);
    }

    @Override
    public void a(WebAppSession webAppSession) {
        // A null session is ignored, and nothing is logged for it.
        if (webAppSession != null)
            Logger.debug("WebAppSession:" + webAppSession + " launchSession:" + webAppSession.launchSession + " deviceService:" + webAppSession.launchSession.getService());
    }

    @Override
    public void a(WebAppSession webAppSession, WebAppSession.WebAppStatus status) {
        Logger.trace();
    }

    @Override
    public void b() {
        Logger.trace();
    }

    @Override
    public void b(ConnectableDevice device) {
        Logger.debug("device: " + device);
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
        activity.updateTracksButton();
        activity.castFragment.a();
    }

    @Override
    public void e() {
        activity.castFragment.a();
    }
}

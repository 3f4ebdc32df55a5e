/*
 * Handles clicks in the custom route chooser dialog. Clicking a route selects it through
 * MediaRouter and starts the button's animation. The stop and play-to handlers act only on a route
 * that is both enabled and selected. Stop only calls castManager.j(). Play-to reads custom data
 * from the current media and, on a matching session, registers a PlaybackPositionListener that
 * rebroadcasts the position. It then ends with castManager.j().
 */
package com.orange.vode.fr.vode.activity;

import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.app.CustomMediaRouteChooserDialog.MediaRouteChooserCallback;
import android.support.v7.media.MediaRouter;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.cytavex.hss.HSSAgent;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.toolbox.Logger;

class RouteChooserCallback implements MediaRouteChooserCallback {
    final VODECastControllerActivity activity;
    final CustomMediaRouteButton button;

    RouteChooserCallback(VODECastControllerActivity VODECastControllerActivity, CustomMediaRouteButton mediaRouteButton) {
        activity = VODECastControllerActivity;
        button = mediaRouteButton;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(MediaRouter.RouteInfo routeInfo) {
        Logger.debug("onRouteClicked:" + routeInfo);
        MediaRouter router = MediaRouter.getInstance(activity.getApplicationContext());
        router.selectRoute(routeInfo);
        button.startAnimating();
    }

    @Override
    public void b(MediaRouter.RouteInfo routeInfo) {
        Logger.debug("click on stop for route:" + routeInfo);
        // Clicks on a route that is disabled or not selected are ignored.
        if (routeInfo.isEnabled() && routeInfo.isSelected()) {
            try {
                activity.castManager.j();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void c(MediaRouter.RouteInfo routeInfo) {
        Logger.debug("click on play to for route:" + routeInfo);
        if (routeInfo.isEnabled() && routeInfo.isSelected()) {
            try {
                MediaInfo mediaInfo = activity.castManager.E();
                // The instanceof check also rules out null, so media without custom data skips
                // straight to the final j() call.
                if (mediaInfo != null && mediaInfo instanceof MediaInfoWithCustomData) {
                    JSONObject customData = ((MediaInfoWithCustomData) mediaInfo).getCustomData();
                    Logger.debug("custom data:" + customData);
                    // getString throws JSONException if any of the four keys is missing, which
                    // skips the session check; the finally block still runs.
                    String deviceId = customData.getString("deviceId");
                    String articleId = customData.getString("articleId");
                    String playId = customData.getString("playId");
                    String videoType = customData.getString("video_type");

                    // Continues only when HSSAgent.getSessionId() equals the deviceId in the custom data and
                    // J() is not 1. The position listener is registered after G().
                    if (HSSAgent.getSessionId().equals(deviceId)) {
                        if(activity.castManager.J() != 1) {
                            activity.castManager.G();
                            // The listener keeps articleId, playId and videoType so that the
                            // rebroadcast intent names the same article and playback type.
                            activity.castManager.a(new PlaybackPositionListener(this, articleId, playId, videoType));
                        }
                    }

                }
            } catch (JSONException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs in every case: whether the media info was usable or not, and after any
                    // listener registration.
                    activity.castManager.j();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

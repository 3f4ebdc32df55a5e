/*
 * Reacts to the cast route chooser dialog. Clicking an enabled route that has extras animates the
 * button and starts a model lookup; CastModelCallback and then CastRegisterCallback end by
 * selecting that route. The other two route handlers act only on an enabled, selected route. One
 * calls castManager.j() directly. The other first reads play data from the media's custom data and
 * may hand a CastPositionListener to castManager before calling j() too. Exceptions in every
 * handler are printed and swallowed.
 */
package com.orange.vode.fr.vode.activity;

import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.app.CustomMediaRouteChooserDialog.MediaRouteChooserCallback;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;

import com.android.toolbox.Logger;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.device.ConnectableDevice;
import com.cytavex.hss.HSSAgent;
import com.orange.vode.fr.vode.image.ModelLookupTask;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lambda route chooser listener.
 */
class CastRouteCallback implements MediaRouteChooserCallback {
	final AbstractActivity activity;
	final CustomMediaRouteButton button;

	CastRouteCallback(AbstractActivity activity, CustomMediaRouteButton button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void a() {
		Logger.debug("cast dialog cancelled current article:" + activity.getCurrentArticle());
	}

	@Override
	public void a(RouteInfo route) {
		Logger.debug("clicked on route:" + route.getName());
		// Routes without extras are ignored, so no device lookup is attempted for them.
		if (route.isEnabled() && route.getExtras() != null) {
			try {
				ConnectableDevice device = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance().a(route);
				Logger.debug("clicked on device -> " + device.getId());
				// A click on the route that is already selected unselects it before registration
				// starts again; it is selected again only if registration succeeds.
				if (route == activity.mediaRouter.getSelectedRoute()) {
					MediaRouter.getInstance(activity.getApplicationContext())
							.unselect(3);
				}

				button.startAnimating();

				// The model name fills three argument positions and the model number one;
				// CastModelCallback handles the lookup's result.
				new ModelLookupTask(OfferRegistry.getInstance(), activity.getApplicationContext(),
						VodeUrls.DONGLE_TYPE, device.getModelName(), device.getModelName(),
						device.getModelName(), device.getModelNumber(), new CastModelCallback(this, device, route)).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void b(RouteInfo route) {
		Logger.debug("click on stop for route:" + route);
		if (route.isEnabled() && route.isSelected()) {
			try {
				// send stop signal
				activity.castManager.j();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void c(RouteInfo route) {
		Logger.debug("click on play to for route:" + route);
		if (route.isEnabled() && route.isSelected()) {
			try {
				// get play id and session id
				MediaInfo media = activity.castManager.E();
				// Only media carrying custom data are inspected; other media, or none, go straight
				// to the finally block. A missing key makes getString throw JSONException, which
				// is caught and still reaches the finally block.
				if (media != null && media instanceof MediaInfoWithCustomData) {
					JSONObject customData = ((MediaInfoWithCustomData) media).getCustomData();
					Logger.debug("custom data:" + customData);
					String deviceId = customData.getString("deviceId");
					String articleId = customData.getString("articleId");
					String playId = customData.getString("playId");
					String videoType = customData.getString("video_type");

					// if stream not ended and our session send broadcast message
					if (HSSAgent.getSessionId().equals(deviceId)
							&& activity.castManager.J() != 1) {
						activity.castManager.G();
						activity.castManager.a(new CastPositionListener(this, articleId, playId, videoType));
					}
				}
			} catch (JSONException | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException
					| com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// send stop signal
					activity.castManager.j();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

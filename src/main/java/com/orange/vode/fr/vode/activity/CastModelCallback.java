/*
 * Handles the result of the model lookup started when a cast route is clicked. A failure stops the
 * route button animation and reports the message through the activity's play error handling. A
 * success keeps the button animating, builds a user agent from the device's model number and name,
 * and starts terminal registration. The registration outcome goes to a CastRegisterCallback, which
 * reaches this object's parent and route.
 */
package com.orange.vode.fr.vode.activity;

import android.support.v7.media.MediaRouter.RouteInfo;

import com.android.toolbox.Logger;
import com.connectsdk.device.ConnectableDevice;
import com.orange.vode.fr.vode.image.ModelLookupCallback;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.RegisterTerminalTask;
import com.orange.vode.fr.vode.utils.VodeUrls;

/**
 * Remote model lookup callback.
 */
class CastModelCallback implements ModelLookupCallback {
	final CastRouteCallback parent;
	final ConnectableDevice device;
	/**
	 * The clicked route is kept only so the register callback can select it once registration
	 * succeeds.
	 */
	final RouteInfo route;

	CastModelCallback(CastRouteCallback parent, ConnectableDevice device, RouteInfo route) {
		this.parent = parent;
		this.device = device;
		this.route = route;
	}

	@Override
	public void onModelFailed(String message) {
		Logger.error("onGetModelFailed " + message);

		// stop cast route loading cursor
		parent.button.stopAnimating();

		parent.activity.handlePlayError(message, 2, null);
	}

	@Override
	public void onModelSuccess(String model) {
		Logger.info("onGetModelSuccess " + model);

		parent.button.startAnimating();
		String modelNumber = device.getModelNumber();
		String modelName = device.getModelName();
		final String userAgent = VodeUrls.buildUserAgent(parent.activity.getApplicationContext(), VodeUrls.LACLE_TV_NAME,
				VodeUrls.LINUX_NAME, VodeUrls.UNDEFINED_VALUE, modelNumber, modelName);
		new RegisterTerminalTask(OfferRegistry.getInstance(), parent.activity.getApplicationContext(), device.getId(),
				userAgent, VodeUrls.DONGLE_TYPE, modelNumber, model,
				modelName, VodeUrls.UNDEFINED_VALUE, new CastRegisterCallback(this)).execute();
	}
}

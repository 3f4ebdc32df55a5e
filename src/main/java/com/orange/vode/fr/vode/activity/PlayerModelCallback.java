/*
 * Handles the model lookup for casting a given stream from the player. Both outcomes hide the
 * loading message first. A failure reports through handlePlayError, while a success builds a user
 * agent from the device model and starts terminal registration. The stream URL, article, custom
 * data and position are only stored here. PlayerRegisterCallback reads them to cast the stream
 * once registration succeeds.
 */
package com.orange.vode.fr.vode.activity;

import com.connectsdk.device.ConnectableDevice;
import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.image.ModelLookupCallback;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.RegisterTerminalTask;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONObject;

class PlayerModelCallback implements ModelLookupCallback {
	final AbstractActivity activity;
	final ConnectableDevice device;
	final String streamUrl;
	final VodItem article;
	final JSONObject customData;
	final long position;

	PlayerModelCallback(AbstractActivity activity, ConnectableDevice device,
						String streamUrl, VodItem article,
						JSONObject customData, long position) {
		this.activity = activity;
		this.device = device;
		this.streamUrl = streamUrl;
		this.article = article;
		this.customData = customData;
		this.position = position;
	}

	@Override
	public void onModelFailed(String message) {
		Logger.error("onGetModelFailed " + message);

		// stop loading cursor
		activity.hideLoadingMessage();

		activity.handlePlayError(message, 2, null);
	}

	@Override
	public void onModelSuccess(String model) {
		Logger.info("onGetModelSuccess " + model);

		// stop loading cursor
		activity.hideLoadingMessage();

		String modelNumber = device.getModelNumber();
		String modelName = device.getModelName();
		final String userAgent = VodeUrls.buildUserAgent(activity.getApplicationContext(), VodeUrls.LACLE_TV_NAME,
				VodeUrls.LINUX_NAME, VodeUrls.UNDEFINED_VALUE, modelNumber, modelName);
		new RegisterTerminalTask(OfferRegistry.getInstance(), activity.getApplicationContext(), device.getId(),
				userAgent, VodeUrls.DONGLE_TYPE, modelNumber, model,
				modelName, VodeUrls.UNDEFINED_VALUE, new PlayerRegisterCallback(this)).execute();
	}
}

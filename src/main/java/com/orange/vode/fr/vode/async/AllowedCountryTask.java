/*
 * Runs a country-eligibility check on a background thread and reports a single flag to a listener.
 * doInBackground delegates to checkAllowedCountry, which checks mobile connectivity and roaming
 * before asking the network-info endpoint for an inAllowedCountry field. onPostExecute then passes
 * the stored flag to the listener through deliverResult. The flag lives in a field, which is how
 * the background step and the main-thread step share the result.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseTask;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONObject;

public class AllowedCountryTask extends BaseTask {

	private AllowedCountryListener listener;
	private Context context;
	/**
	 * Starts as true, so a failed request, a missing field or the early roaming return all report
	 * the country as allowed.
	 */
	private boolean allowedCountry = true;

	public AllowedCountryTask(Context context, AllowedCountryListener listener) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * When the mobile network is connected and roaming, it shows a toast and returns before any
	 * request, which leaves the default flag. Exceptions from the connectivity lookups are printed
	 * and ignored.
	 */
	protected Void checkAllowedCountry(Object... params) {
		super.doInBackground(params);
		ApiClient apiClient = ApiClient.getInstance();
		String request = "";
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			try {
				if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
					NetworkInfo info = conMgr.getActiveNetworkInfo();

					// check for roaming
					if (info != null && info.isRoaming()) {
						Toast.makeText(context, context.getResources().getString(R.string.error_roaming), Toast.LENGTH_SHORT).show();
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		request = VodeUrls.getNetworkInfoUrl();

		if (request != null) {
			Logger.debug("Request user info " + request);
			JSONObject json = apiClient.requestJson(context, request, true, true, null);
			Logger.debug("jsonParser output:" + json);
			try {
				JSONObject response = json.getJSONObject("response");
				// Only a present, non-null value overwrites the default. A missing response object
				// throws and is caught, which also keeps the default.
				if (!response.isNull("inAllowedCountry")) {
					allowedCountry = response.getBoolean("inAllowedCountry");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	protected void deliverResult(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onAllowedCountryChecked(allowedCountry);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkAllowedCountry(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Void) result);
	}

}

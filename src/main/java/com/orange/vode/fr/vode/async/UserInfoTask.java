/*
 * Fetches the account profile in the background, copies the response fields onto the Account
 * passed to the task, and hands that same object to the listener. fetchUserInfo needs at least one
 * Account in its params. It also needs a context that is a MainActivity, since it casts the
 * context to display the raw response. Each field is applied only when it is present and non-null,
 * so a missing field leaves the account's earlier value. A parse error stops the copying at that
 * point, but the partly updated account is still returned and delivered.
 */
package com.orange.vode.fr.vode.async;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.toolbox.Logger;
import com.android.toolbox.task.BaseTask;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoTask extends BaseTask {

	private UserInfoListener listener;
	private Context context;

	public UserInfoTask(Context ctx, UserInfoListener listener) {
		this.listener = listener;
		this.context = ctx;
	}

	protected Account fetchUserInfo(Account... user) {
		super.doInBackground(user);
		ApiClient apiClient = ApiClient.getInstance();
		String request = "";
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service, the account is returned unchanged and no request is
		// made.
		if (conMgr == null) {
			return user[0];
		} else {

			request = VodeUrls.getUserInfoUrl();

			List subscriptions = new ArrayList();
			List options = new ArrayList();
			// Also reused as scratch for the white-list and black-list flags below.
			boolean allowedCountry = false;

			JSONObject json = apiClient.requestJson(context, request, true, true, null);
			((MainActivity) context).displayText("GET USER INFO : " + json, false);

			Logger.debug("jsonParser output userinfo:" + json);
			try {
				// A missing response object throws here. None of the fields are then copied, and
				// the request URL is logged.
				JSONObject response = json.getJSONObject("response");
				if (!response.isNull("inAllowedCountry")) {
					allowedCountry = response.getBoolean("inAllowedCountry");
					user[0].setInAllowedCountry(allowedCountry);
				}
				if (!response.isNull("isWhiteListed")) {
					allowedCountry = response.getBoolean("isWhiteListed");
					user[0].setWhiteListed(allowedCountry);
				}
				// The black-list value is also stored in allowedCountry, but only its setter uses
				// it.
				if (!response.isNull("isBlackListed")) {
					allowedCountry = response.getBoolean("isBlackListed");
					user[0].setBlackListed(allowedCountry);
				}
				if (!response.isNull("accountType")) {
					String accountType = response.getString("accountType");
					user[0].setAccountType(accountType);
				}
				if (!response.isNull("isNewTv")) {
					boolean newTv = response.getBoolean("isNewTv");
					user[0].setNewTV(newTv);
				}
				if (!response.isNull("isTvDigitale")) {
					boolean newTv = response.getBoolean("isTvDigitale");
					user[0].setTVDigital(newTv);
				}
				
				
				if (!response.isNull("isNomad")) {
					boolean isNomad = response.getBoolean("isNomad");
					user[0].setNomad(isNomad);
				}
				
				
				if (!response.isNull("isPrincipalAccount")) {
					boolean isPrincipalAccount = response.getBoolean("isPrincipalAccount");
					user[0].setPrincipalAccount(isPrincipalAccount);
				}
				
				
				
				
				// Subscriptions and options are read as string arrays. An empty array still sets
				// an empty list on the account.
				if (!response.isNull("subscriptions")) {
					JSONArray subs = response.getJSONArray("subscriptions");
					for (int i = 0; i < subs.length(); i++) {
						subscriptions.add(subs.getString(i));
					}
					user[0].setRights(subscriptions);
				}
				if (!response.isNull("options")) {
					JSONArray opts = response.getJSONArray("options");
					for (int i = 0; i < opts.length(); i++) {
						options.add(opts.getString(i));
					}
					user[0].setOptions(options);
				}

				if (!response.isNull("networkEligibility")) {
					String network = response.getString("networkEligibility");
					user[0].setNetworkEligibility(network);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("REQUEST_GET_USER_INFO = " + request);
			}
			return user[0];
		}
	}

	protected void deliverUserInfo(Account user) {
		super.onPostExecute(user);
		if (listener != null) {
			// This task always passes 0 as the second argument.
			listener.onUserInfoLoaded(user, 0);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchUserInfo((Account[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverUserInfo((Account) result);
	}

}

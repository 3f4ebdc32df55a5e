/*
 * Subscribes the user to editorial or location notifications, or removes every subscription, by
 * posting to the notification platform. All three public calls go through send, which starts a new
 * thread per call and only logs the reply. Callers therefore get no result, and calls may finish
 * in any order.
 */
package com.orange.vode.fr.vode.image;

import android.app.Activity;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the signed-in user's push notification subscriptions (editorial news, and offers for
 * where the user lives) on the notification platform at VodeUrls.ampBaseUrl. Each call is sent
 * in the background and only logged.
 */
public class NotificationManager {
    public static final String EDITORIAL = "EDITORIAL";
    public static final String LOCATION = "LOCATION";
    private static NotificationManager instance = null;

    public static NotificationManager getInstance() {
        // Created on first use and shared after that.
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    public void subscribeEditorial(Activity activity) {
        send(activity, VodeUrls.getAmpManageSubscriptionUrl(), EDITORIAL);
    }

    public void subscribeLocation(Activity activity) {
        send(activity, VodeUrls.getAmpManageSubscriptionUrl(), LOCATION);
    }

    public void unsubscribe(Activity activity) {
        send(activity, VodeUrls.getAmpUnsubscribeAllUrl(), null);
    }

    private void send(final Activity activity, final String url, final String subscription) {
        new Thread("notification subscriptions") {
            @Override
            public void run() {
                List values = new ArrayList();
                // Unsubscribing sends no subscription value; the two subscribe calls send
                // EDITORIAL or LOCATION.
                if (subscription != null) {
                    values.add(new BasicNameValuePair("subscription", subscription));
                }
                JSONObject reply = ApiClient.getInstance().request(activity, url, false, true, values, 1, null);
                Logger.verbose("Notification subscriptions " + url + " : " + reply);
            }
        }.start();
    }
}

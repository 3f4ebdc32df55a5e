/*
 * Fetches the charge details for one price from the payment info URL and reports them to a
 * PaymentListener. loadCharge keeps the reply's response object in info and returns an error text,
 * null on success. onPostExecute reads that text to choose between the error call and the call
 * with the four values.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;

import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONObject;

/**
 * Loads how a price would be charged: the prepaid and postpaid parts, the prepaid balance and the
 * account's payment situation.
 */
public class ChargeLoadTask extends com.android.toolbox.d.b_2 {

    final OfferRegistry registry;
    private Context context;
    private PaymentListener listener;
    private float price;
    private JSONObject info;

    public ChargeLoadTask(OfferRegistry registry, Context ctx, PaymentListener listener, float price) {
        this.registry = registry;
        this.context = ctx;
        this.listener = listener;
        this.price = price;
    }

    protected String loadCharge(Void... params) {
        super.doInBackground(params);
        JSONObject reply = ApiClient.getInstance().request(context, VodeUrls.getPaymentInfoUrl(price), true, true, null, 0, null);
        // Any error OfferRegistry finds in the reply wins; a reply without a response object
        // becomes json error.
        String error = OfferRegistry.replyError(reply);
        if (error == null) {
            info = reply.optJSONObject("response");
            if (info == null) {
                error = "json error";
            }
        }
        return error;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadCharge((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (o != null) {
            listener.onGetPaymentInfo((String) o, null, null, null, null);
        } else {
            // optString with a null fallback, so any missing field reaches the listener as null.
            listener.onGetPaymentInfo(null, info.optString("prepaidCharge", null), info.optString("postpaidCharge", null),
                    info.optString("balance", null), info.optString("situation", null));
        }
    }
}

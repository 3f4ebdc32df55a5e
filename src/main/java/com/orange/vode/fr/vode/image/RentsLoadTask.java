/*
 * Fetches the user's tickets in the background, turns each JSON entry into a GiftRecord, stores
 * the list in the shared OfferRegistry and hands it to the listener. doInBackground delegates to
 * loadRents, and its return value (the list, or null on a back-end error or a JSONException)
 * becomes the argument of onPostExecute, which passes it to showRents.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's rentals (tickets), keeps them in the OfferRegistry and hands them to the
 * listener; the listener gets null when they could not be loaded.
 */
public class RentsLoadTask extends com.android.toolbox.d.b_2 {

    final OfferRegistry registry;
    private Context context;
    private ReloadListener listener;

    public RentsLoadTask(OfferRegistry registry, Context ctx, ReloadListener listener) {
        this.registry = registry;
        this.context = ctx;
        this.listener = listener;
    }

    protected List loadRents(Void... params) {
        super.doInBackground(params);
        JSONObject reply = ApiClient.getInstance().request(context, VodeUrls.getTicketsUrl(), true, true, null, 0, null);
        // A non-null error ends the load with null, which the listener receives as its failure
        // signal.
        String error = OfferRegistry.replyError(reply);
        if (error != null) {
            Logger.error("Rents not loaded: " + error);
            return null;
        }
        try {
            JSONArray tickets = reply.getJSONArray("response");
            List rents = new ArrayList();
            for (int i = 0; i < tickets.length(); i++) {
                rents.add(GiftRecord.fromJson(tickets.getJSONObject(i)));
            }
            // The registry is set only after every entry parsed, so a JSONException partway
            // through leaves its previous offers untouched.
            registry.setOffers(rents);
            return rents;
        } catch (JSONException e) {
            Logger.error("Rents not loaded: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadRents((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Without a listener the result still reaches the registry but nobody is told.
        if (listener != null) {
            listener.showRents((List) o);
        }
    }
}

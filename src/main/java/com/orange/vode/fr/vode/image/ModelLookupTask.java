/*
 * Looks up the back end's terminal model for a device from its type, terminal model, manufacturer,
 * OS and OS version, and reports it to a ModelLookupCallback. lookup returns an error text, null
 * on success, and leaves the model in its field for onPostExecute.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;

import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the back end which terminal model it knows a device (a cast dongle) by.
 */
public class ModelLookupTask extends com.android.toolbox.d.b_2 {

    final OfferRegistry registry;
    private Context context;
    /**
     * Insertion-ordered, so the parameters keep the order the constructor puts them in.
     */
    private Map<String, String> query = new LinkedHashMap<String, String>();
    private ModelLookupCallback callback;
    private String model;

    public ModelLookupTask(OfferRegistry registry, Context ctx, String type, String terminalModel, String manufacturer,
            String os, String osVersion, ModelLookupCallback callback) {
        this.registry = registry;
        this.context = ctx;
        this.callback = callback;
        query.put(VodeUrls.typeParam, type);
        query.put(VodeUrls.terminalModelParam, terminalModel);
        query.put(VodeUrls.manufacturerParam, manufacturer);
        query.put(VodeUrls.osParam, os);
        query.put(VodeUrls.osVersionParam, osVersion);
    }

    protected String lookup(Void... params) {
        super.doInBackground(params);
        Map<String, String> encoded = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // A null value becomes an empty string and the others are URI-encoded, so spaces or
            // slashes in a model name cannot break the query.
            encoded.put(entry.getKey(), entry.getValue() == null ? "" : android.net.Uri.encode(entry.getValue()));
        }
        JSONObject reply = ApiClient.getInstance().request(context, VodeUrls.getModelUrl(context, encoded), true, true, null, 0, null);
        String error = OfferRegistry.replyError(reply);
        if (error == null) {
            // A missing response object or model field leaves model null, which becomes json
            // error.
            model = reply.optJSONObject("response") == null ? null : reply.optJSONObject("response").optString("model", null);
            if (model == null) {
                error = "json error";
            }
        }
        return error;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return lookup((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A null result means the model was found.
        if (o == null) {
            callback.onModelSuccess(model);
        } else {
            callback.onModelFailed((String) o);
        }
    }
}

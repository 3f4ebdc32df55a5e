/*
 * Registers a terminal with the back end and tells a PurchaseListener how it went. The short
 * constructor leaves terminalId null, which register reads as this device; the long one carries a
 * cast device's details. register builds the form values for that case, posts them to the register
 * terminal URL and returns an error text, null on success. onPostExecute passes that on to the
 * listener, whose default methods forward to onTerminalRegisterSuccess or
 * onTerminalRegisterFailed.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;

import com.android.toolbox.Logger;
import com.cytavex.hss.HSSAgent;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers a terminal with the user's account before playing: this device, or a cast device
 * given by its id, user agent, type and model.
 */
public class RegisterTerminalTask extends com.android.toolbox.d.b_2 {

    final OfferRegistry registry;
    private Context context;
    private PurchaseListener listener;
    private String terminalId;
    private String userAgent;
    private String type;
    private String modelNumber;
    private String model;
    private String modelName;
    private String osVersion;

    /** Registers this device. */
    public RegisterTerminalTask(OfferRegistry registry, Context ctx, PurchaseListener listener) {
        // Every cast field is null, so register takes the this-device branch.
        this(registry, ctx, null, null, null, null, null, null, null, listener);
    }

    public RegisterTerminalTask(OfferRegistry registry, Context ctx, String terminalId, String userAgent, String type,
            String modelNumber, String model, String modelName, String osVersion, PurchaseListener listener) {
        this.registry = registry;
        this.context = ctx;
        this.terminalId = terminalId;
        this.userAgent = userAgent;
        this.type = type;
        this.modelNumber = modelNumber;
        this.model = model;
        this.modelName = modelName;
        this.osVersion = osVersion;
        this.listener = listener;
    }

    protected String register(Void... params) {
        super.doInBackground(params);
        List values = new ArrayList();
        // This device sends three values: the streaming SDK's id, and the user agent and terminal
        // type that VodeUrls gives for this context.
        if (terminalId == null) {
            // The device id comes from the streaming SDK; without it (SDK not licensed) it is
            // sent empty, and the back end refuses the terminal.
            String deviceId = "";
            try {
                deviceId = HSSAgent.getSessionId();
            } catch (Exception e) {
                Logger.error("No device id: " + e);
            }
            values.add(new BasicNameValuePair(VodeUrls.uniqueIdParam, deviceId));
            values.add(new BasicNameValuePair(VodeUrls.statsIdParam, VodeUrls.getDeviceUserAgent(context)));
            values.add(new BasicNameValuePair(VodeUrls.typeParam, VodeUrls.getTerminalType(context)));
        } else {
            // A cast device sends seven values: id, user agent, type, terminal model, model
            // number, model name and OS version, as given to the constructor.
            values.add(new BasicNameValuePair(VodeUrls.uniqueIdParam, terminalId));
            values.add(new BasicNameValuePair(VodeUrls.statsIdParam, userAgent));
            values.add(new BasicNameValuePair(VodeUrls.typeParam, type));
            values.add(new BasicNameValuePair(VodeUrls.terminalModelParam, model));
            values.add(new BasicNameValuePair(VodeUrls.modelParam, modelNumber));
            values.add(new BasicNameValuePair("modelName", modelName));
            values.add(new BasicNameValuePair(VodeUrls.osVersionParam, osVersion));
        }
        JSONObject reply = ApiClient.getInstance().request(context, VodeUrls.getRegisterTerminalUrl(), true, true, values, 1, null);
        String error = OfferRegistry.replyError(reply);
        JSONObject response = reply == null ? null : reply.optJSONObject("response");
        // A reply without error still fails unless response.result is true; optBoolean gives false
        // for a missing key.
        if (error == null && (response == null || !response.optBoolean("result"))) {
            error = "terminal not registered";
        }
        return error;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return register((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // A null result means the terminal is registered.
        if (o == null) {
            listener.onRegisterTerminalSuccess();
        } else {
            listener.onRegisterTerminalFailed((String) o);
        }
    }
}

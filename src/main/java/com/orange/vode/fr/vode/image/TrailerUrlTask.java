/*
 * Fetches the trailer stream URL for a play id in the background and reports it through
 * TrailerUrlCallback. The URL is built from the terminal type that VodeUrls derives from the
 * context, and the request carries no parameter list. As with StreamUrlTask, the context must be a
 * MainActivity, since onPreExecute and deliverResult call its loading methods. Unlike that task,
 * it never touches PlaybackSession.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;
import android.util.Log;

import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class TrailerUrlTask extends com.android.toolbox.d.b_2 {

    final PlaybackSession session;
    private Context context;
    private TrailerUrlCallback callback;
    private String playId;
    private String streamUrl;
    public TrailerUrlTask(PlaybackSession store, Context ctx, TrailerUrlCallback listener, String id) {
        session = store;
        context = ctx;
        callback = listener;
        playId = id;
    }

    protected String fetchTrailerUrl(Void... params) {
        super.doInBackground(params);
        ApiClient api = ApiClient.getInstance();
        String terminal = VodeUrls.getTerminalType(context);
        String url = VodeUrls.getTrailerUrl(terminal, playId);
        JSONObject reply = api.request(context, url, true, true, null, 0, null);
        if (reply == null) {
            return "json error";
        }
        Log.v("PlayManager", "playtrailerresult : " + reply.toString());
        // An error key ends the task with its text, so streamUrl stays null when the callback
        // runs.
        if (!reply.isNull("error")) {
            try {
                return reply.getString("error");
            } catch (JSONException e2) {
                return "json error";
            }
        }
        try {
            // A response without streamUrl gives "json error".
            JSONObject result = reply.getJSONObject("response");
            if (result != null) {
                streamUrl = result.getString("streamUrl");
            }
        } catch (JSONException e) {
            return "json error";
        }
        // A null result tells onTrailerReady that streamUrl is set.
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        ((MainActivity) context).hideLoadingMessage();
        callback.onTrailerReady(result, streamUrl);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchTrailerUrl((Void[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((MainActivity) context).hideLoading();
    }
}

/*
 * Requests stream and licence details for a play id and hands them to a StreamUrlCallback on
 * completion. Because onPreExecute and deliverResult call MainActivity methods, the context must
 * be a MainActivity. fetchStreamUrl builds the play URL from the HSSAgent session id, the play id
 * and the optional content id, and stores four response strings in fields. deliverResult passes
 * them on and records the play id in PlaybackSession, where PlayPositionTask reads it.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;
import android.util.Log;

import com.cytavex.hss.HSSAgent;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamUrlTask extends com.android.toolbox.d.b_2 {

    final PlaybackSession session;
    private Context context;
    private StreamUrlCallback callback;
    private String playId;
    private String streamUrl;
    private String licenseUrl;
    private String drmToken;
    private String timecode;
    private String contentId;

    /**
     * This constructor leaves contentId null, and it is passed to buildPlayUrl as it is.
     */
    public StreamUrlTask(PlaybackSession store, Context ctx, StreamUrlCallback listener, String id) {
        session = store;
        context = ctx;
        callback = listener;
        playId = id;
    }

    public StreamUrlTask(PlaybackSession store, Context ctx, StreamUrlCallback listener, String id, String playerId) {
        session = store;
        context = ctx;
        callback = listener;
        playId = id;
        contentId = playerId;
    }

    protected String fetchStreamUrl(Void... params) {
        super.doInBackground(params);
        ApiClient api = ApiClient.getInstance();
        // values stays empty and is only passed to the request as its parameter list.
        ArrayList values = new ArrayList();
        String A = "";
        // If HSSAgent.getSessionId throws, the request still goes out with A left as initialised.
        try {
            A = HSSAgent.getSessionId();
            Log.v("A Generation", "A is : " + A);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSONObject reply = api.request(context, VodeUrls.buildPlayUrl(context, A, playId, contentId), true, true, values, 0, null);
        if (reply == null) {
            return "json error";
        }
        Log.v("play result", "playresult : " + reply.toString());
        if (!reply.isNull("error")) {
            try {
                return reply.getString("error");
            } catch (JSONException e2) {
                return "json error";
            }
        }
        try {
            // All four keys must be present. One missing key makes the result "json error", though
            // fields read before it keep their values.
            JSONObject result = reply.getJSONObject("response");
            if (result != null) {
                streamUrl = result.getString("streamUrl");
                licenseUrl = result.getString("licenseRetrievalURL");
                drmToken = result.getString("drmToken");
                timecode = result.getString("timecode");
                Log.v("play result", "server set timecode : " + timecode);
                }
        } catch (JSONException e) {
            return "json error";
        }
        // A null result means success, and the callback then receives the four values.
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        ((MainActivity) context).hideLoadingMessage();
        callback.onStreamReady(result, streamUrl, licenseUrl, drmToken, timecode);
        // The play id is recorded after the callback, even when the result is an error.
        session.currentPlayId = playId;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchStreamUrl((Void[]) objects);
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

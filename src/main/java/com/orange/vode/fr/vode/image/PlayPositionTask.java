/*
 * Sends the current playback position for the session's current play id to the back end from a
 * background task. It depends on the play id that StreamUrlTask stores in PlaybackSession after a
 * stream request. It only sends when SessionManager reports Wi-Fi or a connected network, and the
 * result is the server's response value or an error label.
 */
package com.orange.vode.fr.vode.image;

import android.content.Context;
import android.util.Log;

import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.utils.ApiClient;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayPositionTask extends com.android.toolbox.d.b_2 {

    final PlaybackSession session;
    private Context context;
    private long position;

    public PlayPositionTask(PlaybackSession store, Context ctx, long position) {
        session = store;
        context = ctx;
        this.position = position;
    }

    protected String reportPosition(Void... params) {
        super.doInBackground(params);
        String text = null;
        if (session.currentPlayId == null) {
            return "playing_playId error";
        }
        // updateNetworkState may be called twice here, once for each accepted state.
        if ((SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_WIFI) || (SessionManager.getInstance().updateNetworkState() == SessionManager.NETWORK_CONNECTED)) {
            text = "json error";
            try {
                List values = new ArrayList();
                values.add(new BasicNameValuePair("position", String.valueOf(position)));

                JSONObject reply = ApiClient.getInstance().request(context, VodeUrls.getVideoPositionUrl(session.currentPlayId), true, true, values, 3, null);
                // A null response yields a null result. A missing reply throws
                // NullPointerException at this call, which the generic catch turns into "unknown
                // error".
                if (!reply.isNull("response")) {
                    Log.v("play", "set timecode : " + reply.toString() + " / currentPos was : " + position);
                    text = reply.getString("response");
                } else {
                    text = null;
                }
            } catch (JSONException e2) {
                text = "json error";
            } catch (Exception e) {
                text = "unknown error";
            }
        } else {
            // Any other network state skips the request entirely.
            text = "no connection";
        }
        return text;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return reportPosition((Void[]) objects);
    }
}

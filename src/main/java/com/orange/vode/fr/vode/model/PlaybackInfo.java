/*
 * Serializable playback descriptor loaded from JSON: a play id, the caller's source id and a
 * terminal model array. The array is kept both as a transient JSONArray and as its JSON text, so
 * it survives serialization through the text copy.
 */
package com.orange.vode.fr.vode.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackInfo implements Serializable {
     private transient JSONArray terminalModels;
    private String playId;
    private String terminalModelsJson;
    private String sourceId;

    public String getPlayId()
    {
        return this.playId;
    }
    public PlaybackInfo()
    {

    }


    /**
     * sourceId is stored first; parsing then stops at the first missing key, so a missing playId
     * or terminalModels leaves that field and all later ones unset.
     */
    public void load(JSONObject jsonObject,String sourceId) {
        try {
            this.sourceId=sourceId;
            this.playId = jsonObject.getString("playId");
            this.terminalModels = jsonObject.getJSONArray("terminalModels");
            this.terminalModelsJson=terminalModels.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Rebuilds the transient array from its JSON text after deserialization.
    public JSONArray getTerminalModels() {
        if(this.terminalModels==null && terminalModelsJson!=null){
            try {
                this.terminalModels=new JSONArray(terminalModelsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return terminalModels;
    }
}

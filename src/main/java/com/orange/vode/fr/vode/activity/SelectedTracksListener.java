/*
 * Applies the selected tracks reported by the cast device to the activity's language toggle. The
 * toggle's checked state follows the audio language. It is visible only when more than one audio
 * track exists, and an empty map hides it. An error is only logged and leaves the toggle
 * unchanged.
 */
package com.orange.vode.fr.vode.activity;

import android.text.TextUtils;
import android.view.View;

import com.android.toolbox.Logger;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.Map;

class SelectedTracksListener implements ResponseListener {

    final VODECastControllerActivity activity;

    SelectedTracksListener(VODECastControllerActivity cast) {
        activity = cast;
    }

    public void applySelectedTracks(Map tracks) {
        Logger.debug("getSelectedTracks success " + tracks);
        if(!tracks.isEmpty()) {
            // The map is expected to hold audioTracksCount as an Integer, which is unboxed here.
            int audioTracksCount = (int) tracks.get("audioTracksCount");
            String audioLanguage = (String) tracks.get("audioLanguage");
            // An empty, null or "und" language leaves the toggle's state as it was; only its
            // visibility is updated below.
            if(!TextUtils.isEmpty(audioLanguage) && !audioLanguage.equals("und")) {
                // "fre" unchecks and deselects the toggle; any other code, such as "eng", checks
                // and selects it.
                if (audioLanguage.equals("fre")) {
                    activity.langToggle.setSelected(false);
                    activity.langToggle.setChecked(false);
                } else {
                    activity.langToggle.setSelected(true);
                    activity.langToggle.setChecked(true);
                }
            }
            // A count of 2 shows the toggle, while 1 or 0 makes it INVISIBLE, which keeps its
            // layout space.
            if (audioTracksCount > 1) {
                activity.langToggle.setVisibility(View.VISIBLE);
            }else {
                activity.langToggle.setVisibility(View.INVISIBLE);
            }
        }else {
            activity.langToggle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
        Logger.error("getSelectedTracks error: " + error);
    }

    @Override
    public void onSuccess(Object o) {
        applySelectedTracks((Map)o);
    }
}

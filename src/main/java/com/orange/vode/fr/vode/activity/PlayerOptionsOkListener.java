/*
 * Applies the track dialog's choices. They are first saved on the activity; then, if a player
 * exists, its tracks are scanned for a matching audio track and a French subtitle track, and any
 * matches are selected. The dialog is dismissed in every case.
 */
package com.orange.vode.fr.vode.activity;

import android.support.v4.app.DialogFragment;

import com.android.toolbox.fragments.DialogListener;
import com.cytavex.player.LgyTrack;
import com.orange.vode.fr.vode.fragments.DialogPlayerOptionsFragment;

/**
 * OK on the tracks dialog: the chosen audio (VF/VO, audio description) and subtitles (hearing
 * impaired) are selected on the player, and the dialog closes.
 */
class PlayerOptionsOkListener implements DialogListener {

    final HSSPlayerActivity activity;
    final DialogPlayerOptionsFragment options;

    PlayerOptionsOkListener(HSSPlayerActivity player, DialogPlayerOptionsFragment fragment) {
        activity = player;
        options = fragment;
    }

    @Override
    public void onDialogResult(DialogFragment dialog, int which) {
        activity.selectedAudio = options.getAudioMode();
        activity.selectedSubtitle = options.getAudioSubMode();
        activity.resumeOnStart = options.isAdEnabled();
        if (activity.player != null) {
            boolean vo = options.getAudioMode() == DialogPlayerOptionsFragment.audioModeVO;
            // -1 means no match, and a track type with no match keeps the player's current track.
            int audio = -1;
            int subtitle = -1;
            for (LgyTrack track : activity.player.getTracks()) {
                if (track.getType() == LgyTrack.TrackType.TYPE_AUDIO) {
                    // An audio track matches when having "qad" in its text equals the description
                    // choice. A described track matches in any language; otherwise French matches
                    // VF and non-French matches VO. Example for VO: fre gives true != true, false;
                    // eng gives false != true, true.
                    boolean described = track.toString().contains("qad");
                    boolean french = "fre".equalsIgnoreCase(track.getMetadata("language"));
                    if (described == options.isAdEnabled() && (described || french != vo)) {
                        // When several tracks match, the last one in the list wins.
                        audio = track.getIndex();
                    }
                } else if (track.getType() == LgyTrack.TrackType.TYPE_SUBTITLE
                        && options.getAudioSubMode() == DialogPlayerOptionsFragment.hearingImpaired
                        && "fre".equalsIgnoreCase(track.getMetadata("language"))) {
                    subtitle = track.getIndex();
                }
            }
            if (audio >= 0) {
                activity.player.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, audio);
            }
            if (subtitle >= 0) {
                activity.player.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, subtitle);
                // A subtitle listener is only attached when a subtitle track was selected.
                activity.player.setSubtitleListener(new SubtitleListener(activity));
            }
        }
        options.dismiss();
    }
}

/*
 * Robolectric tests for DialogPlayerOptionsFragment, shown in a FragmentActivity that one
 * ActivityController holds so a test can recreate it. The show helper builds the dialog with
 * newInstance(0, 0, false), hands it tracks through setTracks and runs the show transaction at
 * once. Tests then click its views and read getAudioMode and getAudioSubMode, or look the fragment
 * up by its tag after recreation.
 */
package com.orange.vode.fr.vode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;

import com.cytavex.player.LgyTrack;
import com.orange.vode.fr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The player's audio and subtitle options dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogPlayerOptionsFragmentTest {

    /**
     * A field, not a local, so recreate() acts on the same activity the dialog was shown in.
     */
    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();

    private DialogPlayerOptionsFragment show(LgyTrack... tracks) {
        controller.get().setTheme(R.style.AppTheme);
        DialogPlayerOptionsFragment options = DialogPlayerOptionsFragment.newInstance(0, 0, false);
        options.setTracks(tracks);
        options.show(controller.get().getSupportFragmentManager(), "DIALOG");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        return options;
    }

    private static LgyTrack track(LgyTrack.TrackType type, int index, String language) {
        LgyTrack track = new LgyTrack(type, index);
        // The language metadata is what sets tracks apart here; the first test gives two audio
        // languages and one subtitle language.
        track.getMetadatas().put("language", language);
        return track;
    }

    @Test
    public void hearingImpairedStaysChosenWhenTheLanguageIsPickedAfterIt() {
        DialogPlayerOptionsFragment options = show(track(LgyTrack.TrackType.TYPE_AUDIO, 0, "fre"),
                track(LgyTrack.TrackType.TYPE_AUDIO, 1, "eng"), track(LgyTrack.TrackType.TYPE_SUBTITLE, 2, "eng"));
        // Order matters: the hearing-impaired box is ticked first, then the VO radio, and the sub
        // mode must survive the later language pick.
        options.getView().findViewById(R.id.check_box_sst_hearing_impaired_activate).performClick();
        options.getView().findViewById(R.id.radio_button_audio_VO).performClick();
        assertEquals(DialogPlayerOptionsFragment.audioModeVO, options.getAudioMode());
        assertEquals(DialogPlayerOptionsFragment.hearingImpaired, options.getAudioSubMode());
    }

    @Test
    public void aDialogRecreatedWithoutItsTracksCloses() {
        show(new LgyTrack(LgyTrack.TrackType.TYPE_AUDIO, 0));
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));

        // The tracks reached the dialog only through setTracks, so the recreated dialog comes back
        // without them and is expected to close itself, leaving nothing under the tag.
        controller.recreate();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));
    }
}

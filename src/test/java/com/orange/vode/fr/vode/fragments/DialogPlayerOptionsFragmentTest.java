package com.orange.vode.fr.vode.fragments;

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

    @Test
    public void aDialogRecreatedWithoutItsTracksCloses() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().setTheme(R.style.AppTheme);
        DialogPlayerOptionsFragment options = DialogPlayerOptionsFragment.newInstance(0, 0, false);
        options.setTracks(new LgyTrack[] { new LgyTrack(LgyTrack.TrackType.TYPE_AUDIO, 0) });
        options.show(controller.get().getSupportFragmentManager(), "DIALOG");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));

        controller.recreate();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("DIALOG"));
    }
}

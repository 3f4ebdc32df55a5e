/*
 * Checks that LoadingHelper keeps a single loading dialog fragment under its tag however often
 * show is called, and that show with false removes the fragment and dismisses its dialog.
 */
package com.android.toolbox.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingHelperTest {

    @Test
    public void showsOneLoadingDialogAndHidesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The third argument is the text the test later finds in the dialog fragment's arguments.
        LoadingHelper loading = new LoadingHelper(activity, fragments, "Loading");

        loading.show("Paying", true);
        // A null text on this second call still leaves a single fragment, and its argument under
        // TAG is expected to be the constructor's "Loading", not "Paying".
        loading.show(null, true);
        fragments.executePendingTransactions();
        assertEquals(1, fragments.getFragments().size());
        DialogFragment shown = (DialogFragment) fragments.findFragmentByTag(LoadingHelper.TAG);
        // The dialog is kept here because after hiding, the fragment is gone and can no longer be
        // asked for it.
        android.app.Dialog dialog = shown.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shown.getArguments().getString(LoadingHelper.TAG));

        loading.show("Loading", false);
        fragments.executePendingTransactions();
        assertNull(fragments.findFragmentByTag(LoadingHelper.TAG));
        assertTrue(!dialog.isShowing());
    }
}

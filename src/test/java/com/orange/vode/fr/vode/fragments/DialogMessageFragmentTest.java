/*
 * Robolectric tests that show a DialogMessageFragment in a freshly set-up FragmentActivity, read
 * its title and message views, click its OK or cancel button and check what one listener recorded.
 * The show helper wires the same DialogDismissListener to both buttons, so only the recorded which
 * code tells the buttons apart. Each test then expects exactly one callback and a dialog no longer
 * showing.
 */
package com.orange.vode.fr.vode.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.toolbox.fragments.DialogDismissListener;
import com.orange.vode.fr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The error and warning dialogs: their buttons reach the listeners the activity gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogMessageFragmentTest {

    /**
     * Which codes the listener received, in click order; JUnit builds a new test instance per test
     * method, so it starts empty in each test.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    private DialogMessageFragment show(boolean withCancel) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set before the dialog is shown, so its views are inflated under the app theme rather
        // than the activity's default.
        activity.setTheme(R.style.AppTheme);
        DialogMessageFragment dialog = new DialogMessageFragment();
        dialog.setTitle("Attention");
        dialog.setMessage("Le service est indisponible.");
        DialogDismissListener listener = new DialogDismissListener() {
            @Override
            public void onDialogDismissed(DialogFragment d, int which) {
                results.add(which);
            }
        };
        dialog.setPositiveButton("OK", listener);
        // Without a negative button the cancel view stays GONE, which the first test relies on.
        if (withCancel) {
            dialog.setNegativeButton("Annuler", listener);
        }
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // show() only queues a fragment transaction; running it now creates the dialog's view, so
        // getView() is non-null as soon as the helper returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void okClosesTheDialogAndTellsItsListener() {
        DialogMessageFragment dialog = show(false);
        View root = dialog.getView();
        assertEquals("Attention", ((TextView) root.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Le service est indisponible.", ((TextView) root.findViewById(R.id.dialog_message)).getText().toString());
        // A warning without retry has a single button.
        assertEquals(View.GONE, root.findViewById(R.id.btn_cancel).getVisibility());

        root.findViewById(R.id.btn_ok).performClick();

        assertEquals(1, results.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) results.get(0));
        // Passes when the fragment was removed, has no dialog, or its dialog is hidden; any of
        // these counts as closed.
        assertFalse(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
    }

    @Test
    public void cancelTellsItsListenerWithTheNegativeButton() {
        DialogMessageFragment dialog = show(true);
        View cancel = dialog.getView().findViewById(R.id.btn_cancel);
        assertTrue(cancel.getVisibility() == View.VISIBLE);

        // Clicking the cancel view must come back as BUTTON_NEGATIVE, not as the positive code the
        // OK test sees.
        cancel.performClick();

        assertEquals(1, results.size());
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) results.get(0));
        assertFalse(dialog.isAdded() && dialog.getDialog() != null && dialog.getDialog().isShowing());
    }
}

/*
 * Drives DialogHelper through a container's back stack. Three fragments go into one container,
 * then the test pops once and clears, checking the back stack count and the top fragment after
 * each step.
 */
package com.android.toolbox.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void keepsTheBackStackOfTheContainer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(42);
        activity.setContentView(container);
        DialogHelper helper = new DialogHelper(activity, activity.getSupportFragmentManager());
        Fragment home = new Fragment();
        Fragment list = new Fragment();
        Fragment sheet = new Fragment();

        // The first fragment is added without the back stack, so three adds leave a count of 2,
        // and a full clear comes back to this fragment rather than to an empty container.
        helper.addFragment(42, home, false, null);
        helper.addFragment(42, list, true, null);
        helper.addFragment(42, sheet, true, "sheet");
        helper.getFragmentManager().executePendingTransactions();
        assertEquals(2, helper.getBackStackCount());
        assertSame(sheet, helper.getTopFragment());

        // No pending transactions are executed between the pop and the assertions, so the test
        // expects the pop to take effect before popBackStack returns.
        helper.popBackStack();
        assertEquals(1, helper.getBackStackCount());
        assertSame(list, helper.getTopFragment());

        // The same sheet instance is added again to bring the count back to 2 before clearing.
        helper.addFragment(42, sheet, true, null);
        helper.getFragmentManager().executePendingTransactions();
        helper.clearBackStack();
        assertEquals(0, helper.getBackStackCount());
        assertSame(home, helper.getTopFragment());
    }
}

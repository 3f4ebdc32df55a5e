/*
 * Checks VODE's static helpers under Robolectric. compareVersions orders dotted versions number by
 * number, counts missing trailing parts as zero, and never treats a version as older than a null
 * minimum. The device checks run against screens faked with resource qualifiers.
 */
package com.orange.vode.fr.vode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app statics the screens and the config's force-update check rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VodeStaticsTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // 1.9 is older than 1.10 because 9 < 10 as numbers, although a plain string comparison
        // would order them the other way.
        assertTrue(VODE.compareVersions("1.9", "1.10") < 0);
        assertTrue(VODE.compareVersions("2.0.1", "2.0") > 0);
        // The parts that "2" lacks count as zero, so it equals 2.0.0.
        assertEquals(0, VODE.compareVersions("2", "2.0.0"));
        // No minimum version in the config: never older.
        assertTrue(VODE.compareVersions("1.0", null) >= 0);
    }

    @Test
    @Config(qualifiers = "sw320dp")
    public void aPhoneIsASmartphone() {
        Context context = RuntimeEnvironment.getApplication();
        // The sw320dp qualifier gives the screen a smallest width of 320dp.
        assertFalse(VODE.isTablet(context));
        assertTrue(VODE.c(context));
        assertFalse(VODE.isNewTv(context));
    }

    @Test
    @Config(qualifiers = "sw720dp-television")
    public void aLargeTvScreenIsATabletAndANewTv() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(VODE.a(context));
        assertFalse(VODE.isSmartphone(context));
        assertTrue(VODE.isNewTv(context));
    }
}

/*
 * Checks the licence window rules and root detection under Robolectric. The licence test builds
 * windows from a play count, a start time and an end time. It checks them first against the device
 * clock, then again after the shared server clock is synced from a Date header two days ahead. The
 * root test installs one package into the shadow package manager and expects detection to flip
 * from false to true.
 */
package com.cytavex.hss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cytavex.tools.security.utils.CUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Licence window rules against the server clock, and the root checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	public void licenseWindowFollowsCountStartAndEndAgainstTheServerClock() {
		long now = System.currentTimeMillis();
		// A value of -1 for the count, start or end leaves that bound open, so a window with all
		// three at -1 is valid at any time.
		assertTrue(new LicenseWindow(-1, -1, -1, "kid", false).isValidNow());
		assertTrue(new LicenseWindow(3, now - DAY, now + DAY, "kid", false).isValidNow());
		assertFalse("no plays left", new LicenseWindow(0, -1, -1, "kid", false).isValidNow());
		assertFalse("not started", new LicenseWindow(-1, now + DAY, -1, "kid", false).isValidNow());
		assertFalse("ended", new LicenseWindow(-1, -1, now - 1000, "kid", false).isValidNow());

		// The server's Date header moves the clock two days on: a window ending tomorrow has ended.
		ServerClock.init();
		// Builds the HTTP-date form of a Date header, which is English and in GMT whatever the
		// device's own locale and zone are.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		ServerClock.getInstance().syncTime(format.format(new Date(now + 2 * DAY)));
		// With the clock moved to now + 2 days, an end at now + 1 day lies a day behind, while an
		// end at now + 3 days is still a day ahead.
		assertFalse(new LicenseWindow(-1, -1, now + DAY, "kid", false).isValidNow());
		assertTrue(new LicenseWindow(-1, -1, now + 3 * DAY, "kid", false).isValidNow());
	}

	@Test
	public void superuserAppMarksTheDeviceRooted() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(SecurityChecks.isSuperuserPresent(context));
		assertFalse(CUtils.nCR());

		// Before this install, the shadow package manager lists no such package, so both checks
		// above are expected to read false.
		PackageInfo su = new PackageInfo();
		su.packageName = "eu.chainfire.supersu";
		shadowOf(context.getPackageManager()).installPackage(su);
		assertTrue(SecurityChecks.isSuperuserPresent(context));
	}
}

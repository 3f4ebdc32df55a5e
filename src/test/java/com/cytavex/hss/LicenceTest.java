package com.cytavex.hss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

import com.cytavex.hss.error.Position;
import com.cytavex.hss.handler.ErrorHandler;
import com.cytavex.tools.security.CryptoManager;
import com.orange.vode.fr.vode.VODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK's licence check stays in force: the application starts the SDK, the native licence
 * check refuses, and every call behind it answers as without a licence.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	@Test
	public void startWithoutLicenceReachesOnLicenseErrorAndKeepsTheSdkOff() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof VODE);

		// No key data and no application.key asset: the key can't be read (-1).
		assertNull(HSSAgent.getInstance());
		assertEquals(-1, HSSAgent.getErrorCode());
		assertTrue(loggedByApp("no valid HSS licence, error -1"));

		// A key handed in directly gets as far as the native licence check, which refuses. (An
		// installed app is signed; the host gives the package a signature that is no certificate.)
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		ErrorHandler handler = new ErrorHandler() {
			@Override
			public void onError(Position position, String errorMessage) {
			}
		};
		assertFalse(HSSAgent.initialize(context, new DownloadConfig(), handler, new byte[] { 1, 2, 3 }));
		assertEquals(1, HSSAgent.getErrorCode());
		assertNull(HSSAgent.getInstance());

		// Missing arguments are refused before the licence check (4).
		assertFalse(HSSAgent.initialize(context, null, handler, new byte[] { 1 }));
		assertEquals(4, HSSAgent.getErrorCode());

		// Everything behind the licence refuses.
		try {
			HSSAgent.getSessionId();
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			HSSAgent.isEnvironmentSafe();
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			HSSAgent.getDownloadManager();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertEquals("HSS 4.8.18 for native stand-in", HSSAgent.getVersionString());
	}

	@Test
	public void cryptoStoreIsNotActivatedWithoutTheDataLibrary() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try {
			CryptoManager.init(context, context.getFilesDir() + "/hss");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("DataLib not activated!", e.getMessage());
		}
		assertNull(CryptoManager.getInstance());
	}

	private static boolean loggedByApp(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VODE")) {
			if (item.msg.equals(message))
				return true;
		}
		return false;
	}
}

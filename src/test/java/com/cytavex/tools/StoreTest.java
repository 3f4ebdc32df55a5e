/*
 * Round-trips typed preference values through the serialized bytes of the JSON preferences. It
 * also checks that an encrypted file reads back only with the key it was written with. Each test
 * works on its own objects and temporary files, with no state shared between them.
 */
package com.cytavex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.security.utils.CUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's JSON preferences and the encrypted files its store is kept in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void prefFileRoundTripsThroughItsBytes() throws Exception {
		PrefFile prefs = new PrefFile();
		prefs.putInt("count", 3);
		prefs.putLong("offset", 1234567890123L);
		prefs.putString("deviceId", "abc");
		prefs.putBoolean("hasLibList", true);

		// Reads the values back from a new instance built only from the serialized bytes, so every
		// value must survive serialization.
		PrefFile read = new PrefFile(prefs.toBytes());
		assertEquals(3, read.getInt("count", 0));
		assertEquals(1234567890123L, read.getLong("offset", 0));
		assertEquals("abc", read.getValueString("deviceId"));
		assertTrue(read.getBoolean("hasLibList", false));
		// Missing keys give the defaults.
		assertEquals(7, read.getInt("missing", 7));
		assertFalse(read.has("missing"));
		read.remove("count");
		// Serializes and parses again after the removal, to show the removal is kept in the bytes
		// and not only in memory.
		assertFalse(new PrefFile(read.toBytes()).has("count"));
	}

	@Test
	public void encryptedFileOpensOnlyWithItsKey() throws Exception {
		byte[] key = CUtils.encode("device-1");
		// The store subdirectory does not exist under the fresh temporary root, and the test still
		// expects encryptFile to report success.
		String path = folder.getRoot() + "/store/data";
		byte[] data = "serialized store".getBytes("UTF-8");
		assertTrue(CUtils.encryptFile(key, null, data, path));
		assertArrayEquals(data, CUtils.decryptFile(key, null, path));
		// A key derived from a different input must give null rather than wrong bytes, and so must
		// a path that was never written.
		assertNull(CUtils.decryptFile(CUtils.encode("device-2"), null, path));
		assertNull(CUtils.decryptFile(key, null, folder.getRoot() + "/none"));
	}
}

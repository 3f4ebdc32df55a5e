package com.cytavex.tools.security.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Random material and the device-bound keys of the crypto store.
 */
public class Generator {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/** Random letters and digits. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		return sb.toString();
	}

	/** 32-byte key bound to the app and the device (package name and ANDROID_ID). */
	public static byte[] getStorageKey(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return sha256(context.getPackageName() + "/" + androidId);
	}

	/**
	 * 32-byte key that opens the store's data key: the storage key mixed with the random key part
	 * kept in the store ("klmno"). Null when the store has no key part.
	 */
	public static byte[] getValidationKey(Context context, HashMap store) {
		Object keyPart = store == null ? null : store.get("klmno");
		if (!(keyPart instanceof String))
			return null;
		byte[] storageKey = getStorageKey(context);
		StringBuilder sb = new StringBuilder();
		for (byte b : storageKey)
			sb.append(String.format("%02x", b & 0xff));
		return sha256(sb + (String) keyPart);
	}

	private static byte[] sha256(String data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

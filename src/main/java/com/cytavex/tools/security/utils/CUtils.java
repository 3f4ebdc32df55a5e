package com.cytavex.tools.security.utils;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, AES and file helpers of the SDK. The n* members (root check, file MD5, AES-CTR) were
 * served by the native security library; they are done here in Java.
 */
public class CUtils {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su" };

	/** Root check: true when a su binary is found. */
	public static boolean nCR() {
		for (String path : SU_PATHS) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	/** MD5 of a file as lower-case hex, or null when it can't be read. */
	public static String nMS(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				md.update(buffer, 0, read);
			return toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** AES-CTR transform of data (the same call encrypts and decrypts), or null on error. */
	public static byte[] nDBCTR(byte[] key, byte[] iv, byte[] data) {
		try {
			return cipher("AES/CTR/NoPadding", Cipher.DECRYPT_MODE, key, iv).doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads a file and AES-CTR transforms it, or null when it can't be read. */
	public static byte[] nDFTB(byte[] key, byte[] iv, String path) {
		byte[] data = readFile(path);
		return data == null ? null : nDBCTR(key, iv, data);
	}

	/** SHA-256 of the string's UTF-8 bytes, as hex. */
	public static String digest(String data) {
		return digest(data, "UTF-8", "SHA-256");
	}

	/** Digest of the bytes with the given algorithm, as hex; null if the algorithm is unknown. */
	public static String digest(byte[] data, String algorithm) {
		try {
			return toHex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (Exception e) {
			return null;
		}
	}

	/** Digest of the string in the given charset, as hex. */
	public static String digest(String data, String charset, String algorithm) {
		try {
			return digest(data.getBytes(charset), algorithm);
		} catch (Exception e) {
			return null;
		}
	}

	/** Short name the app uses for the MD5 of a string (image cache file names). */
	public static String a(String data) {
		return digest(data, "UTF-8", "MD5");
	}

	/** Digest of the bytes ("SHA1" is read as SHA-1), as hex. */
	public static String hash(byte[] data, String algorithm) {
		return digest(data, "SHA1".equals(algorithm) ? "SHA-1" : algorithm);
	}

	/** Key derived from a device id: SHA-256 of its UTF-8 bytes. */
	public static byte[] encode(String deviceId) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] hexToBytes(String hex) {
		int len = hex.length() / 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++)
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return out;
	}

	/** Free bytes on the file system holding path. */
	public static long getAvailable(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBytes();
	}

	/** Decrypts a file written by {@link #encryptFile}; null when it is missing or can't be decrypted. */
	public static byte[] decryptFile(byte[] key, byte[] iv, String path) {
		byte[] data = readFile(path);
		if (data == null)
			return null;
		try {
			return cipher("AES/CBC/PKCS5Padding", Cipher.DECRYPT_MODE, key, iv).doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	/** Encrypts data with AES (CBC, zero IV when iv is null) into a file; false on error. */
	public static boolean encryptFile(byte[] key, byte[] iv, byte[] data, String path) {
		FileOutputStream out = null;
		try {
			byte[] encrypted = cipher("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(encrypted);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** Encrypts data with algorithm/mode/padding under key (and iv when given). */
	public static byte[] encrypt(String algorithm, String mode, String padding, Key key, byte[] iv, byte[] data)
			throws Exception {
		Cipher c = Cipher.getInstance(algorithm + "/" + mode + "/" + padding);
		if (iv != null)
			c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		else
			c.init(Cipher.ENCRYPT_MODE, key);
		return c.doFinal(data);
	}

	private static Cipher cipher(String transformation, int mode, byte[] key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance(transformation);
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv != null ? iv : new byte[16]));
		return c;
	}

	private static byte[] readFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	private static void close(java.io.Closeable c) {
		if (c != null)
			try { c.close(); } catch (Exception e) {}
	}
}

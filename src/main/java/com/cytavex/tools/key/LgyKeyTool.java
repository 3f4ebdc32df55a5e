package com.cytavex.tools.key;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class LgyKeyTool
{
	/**
	 * Imports a key from the given stream and saves it as a product key to
	 * the lgyproduct.key file within the files directory
	 * 
	 * @param c the context
	 * @param key_stream an inputstream of the key
	 * @return true if the key was saved
	 */
	public static boolean importKey(Context c, InputStream key_stream)
	{
		// Only a key of application type is accepted. It is retagged as a product key with the
		// device model added, then saved to lgyproduct.key in the files directory. The stream is
		// read to its end but not closed here.
		boolean retVal = false;
		int key_handle = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte buffer[] = new byte[128];
			int read = 0;
			while ((read = key_stream.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			byte[] data = out.toByteArray();
			key_handle = load_key(data);
			if (get_type(key_handle) != KEY_TYPEDATA_APPLICATION)
			{
				Log.e("LgyKeyTool",
						"key is not of application type");
				return false;
			}
			add_string(key_handle, "model", Build.MODEL);
			change_type(key_handle, KEY_TYPEDATA_PRODUCT);
			retVal = save(key_handle, c.getFilesDir().getAbsolutePath()
					+ File.separator + "lgyproduct.key");
		} catch (Exception e)
		{
			// Any exception makes the method return false.
			e.printStackTrace();
		} finally
		{
			// Runs on every exit, including the early return after the type check. A handle of 0
			// is never destroyed.
			if (key_handle != 0)
				destroy_key(key_handle);
		}

		return retVal;
	}

	private static native void add_string(int handle, String string, String data);

	private static native String get_string(int handle, String string);

	private static native int get_type(int handle);

	private static native void change_type(int handle, int new_type);

	private static native void destroy_key(int handle);

	private static native int load_key(byte[] data);

	private static native boolean save(int handle, String path);

	private static final int KEY_TYPEDATA_APPLICATION = 1;
	private static final int KEY_TYPEDATA_PRODUCT = 2;

	static
	{
		try
		{
			System.loadLibrary("lgykeytool");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Writes a message at error level under one fixed tag, only when the static flag is true.
 */
package com.cytavex.tools.data.utils;

import android.util.Log;

public class DebugLog
{
	private static boolean debugEnabled = false;

	public static void log(String msg)
	{
		if(debugEnabled)
			Log.e("SecuLog", msg);
	}
}

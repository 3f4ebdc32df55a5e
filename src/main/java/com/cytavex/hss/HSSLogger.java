/*
 * Forwards tagged messages to android.util.Log at debug, info, warn or error level, but only while
 * HSSAgent.allowed is true; otherwise they are dropped.
 */
package com.cytavex.hss;

import android.util.Log;

public class HSSLogger {

	public static void debug(String tag, String msg) {
		if ( HSSAgent.allowed ) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if ( HSSAgent.allowed ) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if ( HSSAgent.allowed ) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if ( HSSAgent.allowed ) {
			Log.e(tag, msg);
		}
	}

}

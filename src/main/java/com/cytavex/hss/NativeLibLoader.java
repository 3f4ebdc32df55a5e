/*
 * Gates loading of a native library in the app's native library directory on a match between the
 * string CUtils.nMS returns for the library's path and an entry of LibChecksums.libChecksums. For
 * example, "foo" maps to "libfoo.so".
 */
package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.security.utils.CUtils;

final class NativeLibLoader {
	
	/**
	 * Throws IllegalStateException before loading if nMS returns null or nothing matches; loads by
	 * name only after a match.
	 */
	public static void loadNativeLibrary(Context context, String fileName) {
		String fullLibName = System.mapLibraryName(fileName);
		String libPath = CUtils.nMS(context.getApplicationInfo().nativeLibraryDir +"/"+ fullLibName);
		if (libPath != null) {
			boolean libFound = false;
			String[][] libRefs = LibChecksums.libChecksums;
			for (String[] libRef : libRefs) {
				for (String checkRef : libRef) {
					// The match is case-insensitive. The break leaves only the inner loop, so the
					// outer loop keeps scanning, which does not change the outcome.
					if (checkRef.equalsIgnoreCase(libPath)) {
						libFound = true;
						break;
					}
				}
			}
			if (!libFound) {
				throw new IllegalStateException("Unexpected library: "+ fileName);
			}
		} else {
			throw new IllegalStateException("Library not found:"+ fileName);
		}

		System.loadLibrary(fileName);
	}

	/**
	 * Loads by full path whenever nMS returns non-null, even without a match, and reports the
	 * match in the result. When nMS returns null nothing loads and the result is true.
	 */
	public static boolean loadAndVerifyLibrary(Context context, String fileName) {
		boolean libOk = true;
		
		String fullLibName = System.mapLibraryName(fileName);
		String fullPath = context.getApplicationInfo().nativeLibraryDir +"/"+ fullLibName;
		String libPath = CUtils.nMS(fullPath);
		if (libPath != null) {
			libOk = false;
			String[][] libRefs = LibChecksums.libChecksums;
			for (String[] libRef : libRefs) {
				for (String checkRef : libRef) {
					if (checkRef.equalsIgnoreCase(libPath)) {
						libOk = true;
						break;
					}
				}
			}

			HSSLogger.debug("HSSLibraryLoader", "loading "+ fullPath);
			System.load(fullPath);
		}
		return libOk;
	}
	
}

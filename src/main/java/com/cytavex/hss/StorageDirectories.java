/*
 * Fixed table of three download directories keyed 0, 1 and 2, where only the Movies entry takes
 * the caller's maxCount.
 */
package com.cytavex.hss;

import com.cytavex.tools.network.ResponseBody;
import com.cytavex.tools.network.common.StorageProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class StorageDirectories extends StorageProvider {

	private HashMap directories = null;

	public StorageDirectories(int maxCount) {
		directories = new HashMap();

		ResponseBody body = new ResponseBody(0, "images", 3);
		directories.put(0, body);

		body = new ResponseBody(1, "xml");
		directories.put(1, body);

		body = new ResponseBody(2, "Movies", maxCount);
		directories.put(2, body);

	}

	@Override
	public int getCount() {
		// Returns 0 whatever the table holds.
		return 0;
	}

	@Override
	public ResponseBody getDirectory(int idx) {
		// Keys other than 0, 1 or 2 give null.
		return (ResponseBody)directories.get(idx);
	}

	@Override
	public ArrayList getDirectories() {
		// A new list on each call, so callers can change it without touching the table.
		return new ArrayList(directories.values());
	}

}

package com.cytavex.tools.network;

/**
 * A storage directory of the Downloader: its index, its name and how many files it may hold
 * (0: no limit).
 */
public class ResponseBody {
	private final int index;
	private final String name;
	private final int maxCount;

	public ResponseBody(int index, String name) {
		this(index, name, 0);
	}

	public ResponseBody(int index, String name, int maxCount) {
		this.index = index;
		this.name = name;
		this.maxCount = maxCount;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public int getMaxCount() {
		return maxCount;
	}
}

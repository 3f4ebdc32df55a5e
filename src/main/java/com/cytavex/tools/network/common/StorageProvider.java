package com.cytavex.tools.network.common;

import com.cytavex.tools.network.ResponseBody;

import java.util.ArrayList;

/** The storage directories the application declares to the Downloader. */
public abstract class StorageProvider {
	public abstract int getCount();

	public abstract ResponseBody getDirectory(int index);

	public abstract ArrayList getDirectories();
}

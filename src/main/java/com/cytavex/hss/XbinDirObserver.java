/*
 * Watches /system/xbin for modified, changed-attribute, created or moved-in entries. Each event
 * triggers SecurityManager.checkRooted, whatever its type or path.
 */
package com.cytavex.hss;

import android.os.FileObserver;

final class XbinDirObserver extends FileObserver 
{
	final SecurityManager manager;

	XbinDirObserver(SecurityManager securityManager, String path)
	{
		super(path, FileObserver.MODIFY | FileObserver.ATTRIB | FileObserver.MOVED_TO | FileObserver.CREATE);
		this.manager = securityManager;
	}

	@Override
	public final void onEvent(int event, String path)
	{
		this.manager.checkRooted();
	}
}

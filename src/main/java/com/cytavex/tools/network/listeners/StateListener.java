package com.cytavex.tools.network.listeners;

import com.cytavex.tools.network.DownloadTask;

/** State of a task: 0 waiting, 1 running, 2 ended, 3 failed, 4 cancelled. */
public interface StateListener {
	void onStateChanged(DownloadTask task, int state);
}

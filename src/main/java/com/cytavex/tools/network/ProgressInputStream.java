/*
 * Wraps a response stream so every byte handed back to the reader is added to the owning task's
 * bytesRead counter.
 */
package com.cytavex.tools.network;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Counts the bytes read from a response into the task's bytesRead. */
class ProgressInputStream extends FilterInputStream {
	private final DownloadTask task;

	ProgressInputStream(DownloadTask task, InputStream in) {
		super(in);
		this.task = task;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0)
			task.bytesRead++;
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int read = super.read(buffer, offset, count);
		// End of stream (-1) and zero-length reads add nothing, keeping the count equal to bytes
		// delivered.
		if (read > 0)
			task.bytesRead += read;
		return read;
	}
}

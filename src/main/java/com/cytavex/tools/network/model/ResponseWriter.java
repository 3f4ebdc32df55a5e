package com.cytavex.tools.network.model;

import java.io.IOException;

/** Receives a response body in place of a file, when {@link RequestSettings} hands one out. */
public interface ResponseWriter {
	void open() throws IOException;

	void write(byte[] buffer, int offset, int count) throws IOException;

	void finish() throws IOException;

	void release();
}

/*
 * Callback for chunk events keyed by an int id: one reports a part with its error info, the other
 * delivers response bytes with a checksum.
 */
package com.cytavex.hss.listener;

import com.cytavex.hss.error.ErrorInfo;

public interface ChunkListener {

	public void onPartReceived(int _id, ErrorInfo _error_handler);
	public void onDataReceived(int _id, byte[] _response, String _checksum);
}

/*
 * Callback that receives an untyped result together with the id of the request that produced it.
 */
package com.cytavex.hss;

interface ResultCallback {
	void onResult(int requestId, Object result);
}

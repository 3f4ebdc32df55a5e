/*
 * Kinds of request that a PendingRequest can carry.
 */
package com.cytavex.hss;

public enum RequestType {
	RequestTypePlay,
	RequestTypeMainFile,
	RequestTypeSlice,
	RequestTypeLicense,
	RequestTypePlaylist,
	RequestTypeSegment,
	RequestTypeHLSKey
}

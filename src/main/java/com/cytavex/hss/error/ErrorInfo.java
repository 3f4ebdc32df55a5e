package com.cytavex.hss.error;

/**
 * Outcome of an HSS request: an error type (see RequestSpec.toRequestInfo), a code and a message.
 */
public class ErrorInfo {
	public int type;
	public int code;
	public String message;

	public ErrorInfo(int type, int code, String message) {
		this.type = type;
		this.code = code;
		this.message = message;
	}
}

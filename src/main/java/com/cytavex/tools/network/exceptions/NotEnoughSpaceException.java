package com.cytavex.tools.network.exceptions;

/** The file system has no room left for a response. */
public class NotEnoughSpaceException extends Exception {

	public NotEnoughSpaceException() {
	}

	public NotEnoughSpaceException(String message) {
		super(message);
	}
}

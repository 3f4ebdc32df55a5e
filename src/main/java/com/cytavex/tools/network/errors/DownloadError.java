package com.cytavex.tools.network.errors;

/**
 * Why a {@link com.cytavex.tools.network.Downloader} request ended without success.
 */
public enum DownloadError {
	NO_ERROR,
	CANCELLED,
	FILE_IO_ERROR,
	NOT_ENOUGH_SPACE_ERROR,
	IO_ERROR,
	TIMEOUT_ERROR,
	HTTP_ERROR_CODE,
	CLIENT_PROTOCOL_ERROR,
	SERVER_PROTOCOL_ERROR,
	ILLEGAL_ARGUMENT_ERROR,
	URI_SYNTAX_ERROR,
	REDIRECTION_CANCELLED
}

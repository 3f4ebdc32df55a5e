/*
 * Checked exception for download failures, built with or without a message.
 */
package com.cytavex.hss.exceptions;

public class DownloadException extends Exception {

    public DownloadException() {

    }

    public DownloadException(String message) {
        super(message);
    }
}

/*
 * Callback receiving a single plain text message from an operation.
 */
package com.orange.vode.fr.vode.async;

public interface TextCallback {
    void onMessage(String message);
}

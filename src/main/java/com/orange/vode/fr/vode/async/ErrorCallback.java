/*
 * Callback for an error message string, used as the error channel of other callbacks.
 */
package com.orange.vode.fr.vode.async;

public interface ErrorCallback {
    void onError(String error);
}

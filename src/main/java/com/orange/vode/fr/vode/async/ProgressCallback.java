/*
 * Callback for a progress message paired with an integer progress value.
 */
package com.orange.vode.fr.vode.async;

public interface ProgressCallback {
    void onProgress(String message, int progress);
}

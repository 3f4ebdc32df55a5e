/*
 * Callback told whether loading the remote configuration succeeded or failed.
 */
package com.orange.vode.fr.vode.async;

public interface ConfigCallback {
    void onSuccess();

    void onFailure();

}

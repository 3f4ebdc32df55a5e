/*
 * Callback that receives the current network type code when connectivity changes.
 */
package com.cytavex.hss.receivers;

public interface ConnectionListener {

    void onConnectionChanged(int _internetConnectionType);

}

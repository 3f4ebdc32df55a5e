package com.orange.vode.fr.vode.dispatch;

/**
 * Exceptions thrown from onMessage are swallowed by the dispatcher.
 */
public interface Listener {
    /**
     * Called for each dispatched message.
     * @param message the message being broadcast
     */
    void onMessage(String message);
}

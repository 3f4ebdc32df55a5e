/*
 * Delivers one message for its Dispatcher when run: with no listeners it goes to the owner's
 * pending list, otherwise to each listener in a snapshot of the owner's listener map.
 */
package com.orange.vode.fr.vode.dispatch;

import java.util.ArrayList;

class MessageDispatch implements Runnable {
    final Dispatcher owner;
    final String message;

    MessageDispatch(Dispatcher owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Without listeners the message is queued for later delivery.
        if (owner.listeners.size() == 0) {
            owner.pending.add(message);
        } else {
            // Iterating a copy keeps the loop valid if a listener registers or unregisters during
            // delivery, and the catch below lets the rest still receive the message when one
            // listener throws.
            for (Listener listener : new ArrayList<Listener>(owner.listeners.values())) {
                try {
                    listener.onMessage(message);
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }
}

package com.orange.labs.cast;

/**
 * Takes the messages the device pushes, as JSON text.
 */
public interface MessageSink {
    void sendMessage(String message);
}

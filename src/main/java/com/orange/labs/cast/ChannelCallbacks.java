package com.orange.labs.cast;

/**
 * Marks a party of the device's message channel.
 */
public interface ChannelCallbacks {
}

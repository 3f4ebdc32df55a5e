package com.cytavex.player;

/**
 * Listener for SEI user data, with the UUID and payload as raw bytes.
 */
public interface LgyPlayer$OnSEIMetadataListener {
    public void onSEIUserDataReceived(byte[] uuid, byte[] data);
}

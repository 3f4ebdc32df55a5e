package com.cytavex.player;

/**
 * Receives adaptive-streaming level changes. The two ints are the native event's arg1 and arg2.
 */
public interface LgyPlayer$AdaptiveStreamingListener {
    public void onNewVideoLevelSelected(int level, int width);
    public void onNewAudioLevelSelected(int level, int params);
}

package com.cytavex.player;

/**
 * Receives EVENT_TYPE_INFO events. param1, param2 and obj are the native event's values unchanged.
 */
public interface LgyPlayer$ExtraInfoListener {
    static final int EXTRA_INFO_FRAME_DROPPED = 0x200;
    static final int EXTRA_INFO_IP_ADDRESS = 0x100;

    public void onExtraInfo(int param1, int param2, Object obj);
}

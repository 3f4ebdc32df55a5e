// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

/** Volume of a device, 0 to 1. */
public interface VolumeControl {
    interface VolumeListener extends ResponseListener<Float> {
    }

    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);

    void setVolume(float volume, ResponseListener<Object> listener);

    void getVolume(VolumeListener listener);

    void setMute(boolean isMute, ResponseListener<Object> listener);
}

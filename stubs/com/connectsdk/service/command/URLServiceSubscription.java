// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.command;

import com.connectsdk.service.capability.listeners.ResponseListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners of one event target of a service. */
public class URLServiceSubscription {
    private final String target;
    private final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();

    public URLServiceSubscription(String target, ResponseListener listener) {
        this.target = target;
        if (listener != null)
            listeners.add(listener);
    }

    public String getTarget() {
        return target;
    }

    public List<ResponseListener> getListeners() {
        return listeners;
    }
}

// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

/** Answer of an asynchronous command. */
public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}

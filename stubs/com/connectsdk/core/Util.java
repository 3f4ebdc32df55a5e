// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

/** Runs listener calls on the main thread. */
public final class Util {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Util() {
    }

    public static void runOnUI(Runnable runnable) {
        handler.post(runnable);
    }

    public static <T> void postSuccess(final ResponseListener<T> listener, final T object) {
        if (listener == null)
            return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(object);
            }
        });
    }

    public static void postError(final ResponseListener<?> listener, final ServiceCommandError error) {
        if (listener == null)
            return;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}

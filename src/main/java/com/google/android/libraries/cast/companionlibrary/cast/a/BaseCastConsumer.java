package com.google.android.libraries.cast.companionlibrary.cast.a;

import android.support.v7.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Listener for route, device, command error and state events.
 */
public interface BaseCastConsumer extends com.google.android.libraries.cast.companionlibrary.cast.b.OnFailedListener {

    /**
     * Every method here has an empty body in BaseCastConsumerImpl, so a method added here needs one
     * there too.
     */
    void a();

    void a(int value);

    void a(MediaRouter.RouteInfo info);

    void a(ConnectableDevice device);

    void a(ServiceCommandError error);

    void a(boolean value);

    void b();

    void b(int value);

    void b(ConnectableDevice device);

    void b(boolean value);

    void c();
}

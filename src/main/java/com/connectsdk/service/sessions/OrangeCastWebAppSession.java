package com.connectsdk.service.sessions;

import com.connectsdk.core.Util;
import com.connectsdk.service.OrangeCastService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.orange.labs.cast.ApplicationMetadata;

/**
 * The receiver app running on a cast dongle, as launched or joined through an
 * {@link OrangeCastService}.
 */
public class OrangeCastWebAppSession extends WebAppSession {
    private final OrangeCastService castService;
    private ApplicationMetadata metadata;

    public OrangeCastWebAppSession(LaunchSession launchSession, OrangeCastService service) {
        super(launchSession, service);
        castService = service;
    }

    public void setMetadata(ApplicationMetadata metadata) {
        this.metadata = metadata;
    }

    /** Attaches the service's media player to this app when it has none; fails while disconnected. */
    @Override
    public void connect(ResponseListener<Object> listener) {
        if (!castService.isConnected()) {
            Util.postError(listener, new ServiceCommandError(0, "not connected to the cast dongle", null));
            return;
        }
        if (castService.getRemoteMediaPlayer() == null)
            castService.attachMediaPlayer();
        Util.postSuccess(listener, null);
    }

    /** The receiver app has closed: its media player goes, and the session listener is told. */
    public void handleAppClose() {
        castService.detachMediaPlayer();
        final WebAppSessionListener listener = getWebAppSessionListener();
        if (listener != null) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onWebAppSessionDisconnect(OrangeCastWebAppSession.this);
                }
            });
        }
    }
}

package com.google.android.libraries.cast.companionlibrary.cast.a;

import com.connectsdk.service.sessions.WebAppSession;

import java.util.Locale;

/**
 * Empty implementation of {@link VideoCastConsumer}. Subclasses override only the callbacks they need.
 */
public class VideoCastConsumerImpl extends BaseCastConsumerImpl implements VideoCastConsumer {

    /**
     * Extending BaseCastConsumerImpl supplies empty bodies for every BaseCastConsumer method, so
     * this class only adds bodies for what VideoCastConsumer itself declares.
     */
    @Override
    public void a(double volume, boolean muted) {

    }

    @Override
    public void a(WebAppSession webAppSession) {

    }

    @Override
    public void a(WebAppSession webAppSession, WebAppSession.WebAppStatus status) {

    }

    @Override
    public void a(Locale locale) {

    }

    @Override
    public void b(WebAppSession webAppSession) {

    }

    @Override
    public void c(int value) {

    }

    @Override
    public void c(boolean value) {

    }

    @Override
    public void d() {

    }

    @Override
    public void d(int value) {

    }

    @Override
    public void e() {

    }
}

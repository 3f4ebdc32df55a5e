package com.google.android.libraries.cast.companionlibrary.cast.a;

import com.connectsdk.service.sessions.WebAppSession;

import java.util.Locale;

/**
 * Extends {@link BaseCastConsumer} with web app session, volume and locale callbacks.
 */
public interface VideoCastConsumer extends BaseCastConsumer {

    /**
     * These methods reuse the names a to e from BaseCastConsumer and differ only by parameter types,
     * so the argument types select the overload.
     */
    void a(double volume, boolean muted);

    void a(WebAppSession webAppSession);

    void a(WebAppSession webAppSession, WebAppSession.WebAppStatus status);

    void a(Locale locale);

    void b(WebAppSession webAppSession);

    void c(int value);

    void c(boolean value);

    void d();

    void d(int value);

    void e();
}

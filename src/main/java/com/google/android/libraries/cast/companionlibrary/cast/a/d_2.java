package com.google.android.libraries.cast.companionlibrary.cast.a;

import com.connectsdk.service.sessions.WebAppSession;

import java.util.Locale;

/**
 * Empty implementation of {@link c_2}. Subclasses override only the callbacks they need.
 */
public class d_2 extends b_2 implements c_2 {

    /**
     * Extending b_2 supplies empty bodies for every a_2 method, so this class only adds bodies for
     * what c_2 itself declares.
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

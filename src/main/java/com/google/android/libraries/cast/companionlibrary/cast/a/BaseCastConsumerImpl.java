/*
 * Each method returns at once and keeps no state, so an event that a subclass does not override is
 * simply dropped.
 */
package com.google.android.libraries.cast.companionlibrary.cast.a;

import android.support.v7.media.MediaRouter;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Empty implementation of {@link BaseCastConsumer}. Subclasses override only the callbacks they need.
 */
public class BaseCastConsumerImpl implements BaseCastConsumer {

    @Override
    public void a() {
    }

    @Override
    public void a(int value) {
    }

    /**
     * BaseCastConsumer does not declare this pair, so it comes through the OnFailedListener it
     * extends. c_2 calls this same a(int, int) with a string resource and -1.
     */
    @Override
    public void a(int first, int second) {
    }

    @Override
    public void a(MediaRouter.RouteInfo info) {
    }

    @Override
    public void a(ConnectableDevice device) {
    }

    @Override
    public void a(ServiceCommandError error) {
    }

    @Override
    public void a(boolean value) {
    }

    @Override
    public void b() {
    }

    @Override
    public void b(int value) {
    }

    @Override
    public void b(ConnectableDevice device) {
    }

    @Override
    public void b(boolean value) {
    }

    @Override
    public void c() {
    }
}

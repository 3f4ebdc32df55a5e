package com.orange.authentication.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the manager's state changes and waits for one, running the main looper
 * on which they are delivered.
 */
public final class StateRecorder implements OLAuthenticationListener {

    public final List<OLAuthenticationState> states = new ArrayList<OLAuthenticationState>();
    public OLStateChangedException lastException;

    @Override
    public void stateChanged(OLAuthenticationState previousState, OLAuthenticationState newState, OLStateChangedException exception) {
        states.add(newState);
        lastException = exception;
    }

    /** Waits (10 s at most) until the state has been reported, and returns its exception. */
    public OLStateChangedException await(OLAuthenticationState state) throws InterruptedException {
        return await(state, 1);
    }

    public OLStateChangedException await(OLAuthenticationState state, int times) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            for (OLAuthenticationState s : states) {
                seen += (s == state) ? 1 : 0;
            }
            if (seen >= times) {
                return lastException;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + state + " in " + states);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}

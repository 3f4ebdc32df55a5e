/*
 * Runs on a manager's authentication thread and reports only to that manager; once the thread is
 * interrupted it reports nothing, neither success nor error.
 */
package com.orange.authentication.manager;

import java.io.IOException;

/**
 * Body of a manager's authentication thread: runs its authentication step, then reports READY,
 * unless the step moved to another state (WAIT_FOR_OTP), or the error it ended with.
 */
final class AsyncAuthenticationRunnable implements Runnable {

    private final Manager mManager;

    AsyncAuthenticationRunnable(Manager manager) {
        mManager = manager;
    }

    @Override
    public void run() {
        try {
            // Without initial network info it fails as no network before any request is made.
            if (mManager.getInitialNetworkInfo() == null) {
                throw new OLNoNetworkException();
            }
            mManager.asyncAuthentication();
            // READY only if the thread was not interrupted and the step left the state at
            // AUTHENTICATING, so a move to WAIT_FOR_OTP stands.
            if (!Thread.currentThread().isInterrupted() && mManager.getState() == OLAuthenticationState.AUTHENTICATING) {
                mManager.setState(OLAuthenticationState.READY, null);
            }
        } catch (Throwable e) {
            if (!Thread.currentThread().isInterrupted()) {
                mManager.handleError(toStateChangedException(e));
            }
        }
    }

    /**
     * OLStateChangedExceptions pass through, an IOException becomes OLNoNetworkException with it
     * as cause, anything else is wrapped; a SocketTimeoutException, for example, reports as no
     * network.
     */
    private static OLStateChangedException toStateChangedException(Throwable e) {
        if (e instanceof OLStateChangedException) {
            return (OLStateChangedException) e;
        }
        if (e instanceof IOException) {
            final OLNoNetworkException noNetwork = new OLNoNetworkException();
            noNetwork.initCause(e);
            return noNetwork;
        }
        return new OLStateChangedException(e);
    }
}

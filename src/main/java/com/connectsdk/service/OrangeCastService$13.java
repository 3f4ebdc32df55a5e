/*
 * Callback run after the receiver's running state is checked. A receiver that is not running sets
 * mIsFirstWebappLaunch to true, and this callback never clears it. In every case the stored
 * connection listener is then handed to runCommand.
 */
package com.connectsdk.service;

class OrangeCastService$13 implements OrangeCastService$OnCheckRunningCallback {
    final OrangeCastService service;
    final OrangeCastService$ConnectionListener connectionListener;

    OrangeCastService$13(OrangeCastService service, OrangeCastService$ConnectionListener connectionListener) {
        this.service = service;
        this.connectionListener = connectionListener;
    }

    @Override
    public void onCheckRunning(boolean isRunning) {
        // a receiver that is not running has to be launched again
        if (!isRunning) {
            service.mIsFirstWebappLaunch = true;
        }
        service.runCommand(connectionListener);
    }
}

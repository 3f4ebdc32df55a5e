/*
 * Runnable that tells the service's listener, when one is set, that the service disconnected,
 * passing a null error.
 */
package com.connectsdk.service;

class OrangeCastService$2 implements Runnable {
    final OrangeCastService service;

    OrangeCastService$2(OrangeCastService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.getListener() != null)
            service.getListener().onDisconnect(service, null);
    }
}

/*
 * Listener for the WebAppSession.connect call started by OrangeCastService$14. On success it posts
 * the connected session rather than the object connect returned, so callers get a WebAppSession.
 * Errors pass through unchanged.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

class OrangeCastService$14$1 implements ResponseListener<Object> {
    final OrangeCastService$14 parent;
    final WebAppSession webAppSession;

    OrangeCastService$14$1(OrangeCastService$14 parent, WebAppSession webAppSession) {
        this.parent = parent;
        this.webAppSession = webAppSession;
    }

    @Override
    public void onSuccess(Object object) {
        Util.postSuccess(parent.listener, webAppSession);
    }

    @Override
    public void onError(ServiceCommandError error) {
        Util.postError(parent.listener, error);
    }
}

/*
 * Bridges a web app launch outcome to the WebAppSession.LaunchListener held by
 * OrangeCastService$12, posting the session on success and the unchanged error on failure, both
 * through Util.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

class OrangeCastService$12$1 implements OrangeCastService$LaunchWebAppListener {
    final OrangeCastService$12 parent;

    OrangeCastService$12$1(OrangeCastService$12 parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(ServiceCommandError error) {
        Util.postError(parent.listener, error);
    }

    @Override
    public void onSuccess(WebAppSession m_webAppSession) {
        Util.postSuccess(parent.listener, m_webAppSession);
    }
}

/*
 * Launch listener that connects a newly launched web app session before reporting it. The caller's
 * LaunchListener therefore hears of success only after connect completes, through
 * OrangeCastService$14$1, while launch failures are posted straight through.
 */
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

class OrangeCastService$14 implements OrangeCastService$LaunchWebAppListener {
    final OrangeCastService service;
    final WebAppSession.LaunchListener listener;

    OrangeCastService$14(OrangeCastService service, WebAppSession.LaunchListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final WebAppSession m_webAppSession) {
        m_webAppSession.connect(new OrangeCastService$14$1(this, m_webAppSession));
    }

    @Override
    public void onFailure(ServiceCommandError error) {
        Util.postError(listener, error);
    }
}

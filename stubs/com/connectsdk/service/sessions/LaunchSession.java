// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.sessions;

import com.connectsdk.service.DeviceService;

/** What a launch on a device gave: app id, name, session id and kind. */
public class LaunchSession {
    public enum LaunchSessionType {
        Unknown, WebApp, Media
    }

    private String appId;
    private String appName;
    private String sessionId;
    private LaunchSessionType sessionType = LaunchSessionType.Unknown;
    private DeviceService service;

    public static LaunchSession launchSessionForAppId(String appId) {
        LaunchSession session = new LaunchSession();
        session.appId = appId;
        return session;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public LaunchSessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(LaunchSessionType sessionType) {
        this.sessionType = sessionType;
    }

    public DeviceService getService() {
        return service;
    }

    public void setService(DeviceService service) {
        this.service = service;
    }
}

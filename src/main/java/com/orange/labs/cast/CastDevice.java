/*
 * Describes one cast device and owns its Channel, which the constructor creates with this object
 * as the message handler. A static map keyed by the "host:port" of getAddress lets discovery
 * register devices with putDevice and lets other code find them with getDevice. onMessage routes
 * each incoming message. Messages in the "media" namespace go as text to every registered media
 * session. APP_STATUS and APP_DISCONNECTED update the stored application status and notify the
 * single application listener. Cast's requests also write that status after their replies.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.channel.Channel;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A cast dongle found on the network: its description, its HTTP address and its message channel.
 * Media pushes go to the registered media sessions, receiver app events to the application
 * listener of the connected client.
 */
public class CastDevice implements Channel.MessageHandler {
    /**
     * Shared by all devices and threads. Putting a device at an address that is already known
     * replaces the earlier device.
     */
    private static final Map<String, CastDevice> devices = new ConcurrentHashMap<>();

    private final String deviceId;
    private final String friendlyName;
    private final String modelName;
    private final String modelNumber;
    private final String host;
    private final int port;
    private final Channel channel;
    /**
     * Copy-on-write, so sessions may register while onMessage iterates over them. No method here
     * removes a session.
     */
    private final List<CastMediaSession> mediaSessions = new CopyOnWriteArrayList<>();
    /**
     * Holds a single listener: setting a new one replaces the old. Null is allowed and is checked
     * before each call.
     */
    private ApplicationListener applicationListener;
    private String applicationStatus;

    public CastDevice(String deviceId, String friendlyName, String modelName, String modelNumber, String host,
            int port, int channelPort) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.host = host;
        this.port = port;
        // The channel uses its own port, separate from the port that getAddress reports.
        this.channel = new Channel(host, channelPort, this);
    }

    /** The device found at an address ("host:port") by discovery, or null. */
    public static CastDevice getDevice(String address) {
        return devices.get(address);
    }

    public static void putDevice(CastDevice device) {
        devices.put(device.getAddress(), device);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getAddress() {
        return host + ":" + port;
    }

    public Channel getChannel() {
        return channel;
    }

    public void registerMediaSession(CastMediaSession session) {
        mediaSessions.add(session);
    }

    public void setApplicationListener(ApplicationListener listener) {
        applicationListener = listener;
    }

    /** The receiver app's status text while an app is up, else null. */
    String getApplicationStatus() {
        return applicationStatus;
    }

    void setApplicationStatus(String status) {
        applicationStatus = status;
    }

    @Override
    public void onMessage(JSONObject message) {
        if ("media".equals(message.optString("namespace"))) {
            for (CastMediaSession session : mediaSessions)
                session.sendMessage(message.toString());
            return;
        }
        String type = message.optString("type");
        if ("APP_STATUS".equals(type)) {
            // A message without a status field clears the stored text to null.
            applicationStatus = message.optString("status", null);
            if (applicationListener != null)
                applicationListener.onApplicationStatusChanged();
        } else if ("APP_DISCONNECTED".equals(type)) {
            applicationStatus = null;
            if (applicationListener != null)
                applicationListener.onApplicationDisconnected(message.optInt("code"));
        }
    }
}

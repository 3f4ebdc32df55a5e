/*
 * Turns receiver app calls into JSON messages in the "receiver" namespace and sends them on the
 * channel of the ApiClient's device. Each call creates a DeviceRequest, whose constructor sends
 * the message at once, and returns it as the PendingResult that the reply completes later.
 * ApplicationRequest reads the app's metadata, session id and status text from a successful reply.
 * StatusOnlyRequest passes the status through and, for STOP, clears the device's stored status.
 * getApplicationStatus reads that stored text without sending anything.
 */
package com.orange.labs.cast;

import com.orange.labs.cast.common.oms.api.ApiClient;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Status;

import org.json.JSONObject;

/**
 * Entry point of the receiver app calls.
 */
public final class Cast {
    public static final CastApi castApi = new CastApi();

    private Cast() {
    }

    /**
     * Launches, joins, stops or leaves the receiver app of the device an {@link ApiClient} is
     * linked to.
     */
    public static final class CastApi {
        CastApi() {
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(ApiClient client, String applicationId,
                boolean relaunchIfRunning) {
            // For example, launching app "X" with relaunch true sends {namespace:"receiver",
            // type:"LAUNCH", appId:"X", relaunch:true}.
            return new ApplicationRequest(client.getDevice(), DeviceRequest.message("receiver", "LAUNCH", "appId",
                    applicationId, "relaunch", relaunchIfRunning));
        }

        public PendingResult<ApplicationConnectionResult> joinApplication(ApiClient client, String applicationId) {
            return new ApplicationRequest(client.getDevice(), DeviceRequest.message("receiver", "JOIN", "appId",
                    applicationId));
        }

        /** Stops the receiver app of that session. */
        public PendingResult<Status> stopApplication(ApiClient client, String sessionId) {
            return new StatusOnlyRequest(client.getDevice(), DeviceRequest.message("receiver", "STOP", "sessionId",
                    sessionId), true);
        }

        /** Stops whatever receiver app is running. */
        public PendingResult<Status> stopApplication(ApiClient client) {
            return new StatusOnlyRequest(client.getDevice(), DeviceRequest.message("receiver", "STOP"), true);
        }

        /** Leaves the receiver app, which keeps running. */
        public PendingResult<Status> leaveApplication(ApiClient client) {
            // The false flag leaves the stored status as it is after a LEAVE, since the app keeps
            // running.
            return new StatusOnlyRequest(client.getDevice(), DeviceRequest.message("receiver", "LEAVE"), false);
        }

        /** The receiver app's status text, or null while none is up. */
        public String getApplicationStatus(ApiClient client) {
            return client.getDevice().getApplicationStatus();
        }
    }

    static final class ApplicationRequest extends DeviceRequest<ApplicationConnectionResult> {
        private final CastDevice device;

        ApplicationRequest(CastDevice device, JSONObject message) {
            super(device.getChannel(), message);
            this.device = device;
        }

        @Override
        ApplicationConnectionResult toResult(Status status, JSONObject reply) {
            // A failed reply leaves the device's stored status unchanged and gives null metadata
            // and session id.
            if (!status.isSuccess())
                return new ApplicationConnectionResult(status, null, null);
            // The status text is copied to the device so getApplicationStatus can return it.
            // Missing keys give a null status and session id, but an empty id and name.
            device.setApplicationStatus(reply.optString("status", null));
            return new ApplicationConnectionResult(status,
                    new ApplicationMetadata(reply.optString("appId"), reply.optString("appName")),
                    reply.optString("sessionId", null));
        }
    }

    static final class StatusOnlyRequest extends DeviceRequest<Status> {
        private final CastDevice device;
        private final boolean stopsApplication;

        StatusOnlyRequest(CastDevice device, JSONObject message, boolean stopsApplication) {
            super(device.getChannel(), message);
            this.device = device;
            this.stopsApplication = stopsApplication;
        }

        @Override
        Status toResult(Status status, JSONObject reply) {
            // Only a successful STOP clears the stored status; a failed one keeps it.
            if (status.isSuccess() && stopsApplication)
                device.setApplicationStatus(null);
            return status;
        }
    }
}

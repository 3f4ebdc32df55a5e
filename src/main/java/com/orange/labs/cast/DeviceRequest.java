package com.orange.labs.cast;

import com.orange.labs.cast.channel.Channel;
import com.orange.labs.cast.common.oms.api.PendingResult;
import com.orange.labs.cast.common.oms.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request sent on the device's channel; the device's answer (its "code", 0 for success) becomes
 * the result. No answer because the link failed gives a network error.
 */
abstract class DeviceRequest<R> extends PendingResult<R> implements Channel.ReplyHandler {
    DeviceRequest(Channel channel, JSONObject message) {
        channel.send(message, this);
    }

    /** A message of the namespace and type, with the given key/value pairs. */
    static JSONObject message(String namespace, String type, Object... keyValues) {
        JSONObject message = new JSONObject();
        try {
            message.put("namespace", namespace);
            message.put("type", type);
            for (int i = 0; i < keyValues.length; i += 2)
                message.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return message;
    }

    @Override
    public void onReply(JSONObject reply) {
        Status status = new Status(reply == null ? Status.NETWORK_ERROR : reply.optInt("code", Status.SUCCESS));
        setResult(toResult(status, reply));
    }

    abstract R toResult(Status status, JSONObject reply);
}

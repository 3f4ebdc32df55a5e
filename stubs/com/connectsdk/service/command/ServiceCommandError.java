// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.service.command;

/** Error of a command: a code, a message and what the device answered. */
public class ServiceCommandError extends Error {
    private final int code;
    private final Object payload;

    public ServiceCommandError(String message) {
        this(0, message, null);
    }

    public ServiceCommandError(int code, String message, Object payload) {
        super(message);
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}

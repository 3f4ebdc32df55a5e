/*
 * Turns an HTTP response into an exception whose message is the response body text and which keeps
 * the status code, reported as "status: message" by toString.
 */
package com.orange.authentication.manager;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Cookie http exception.
 */
public final class OLUssoCookieHttpException extends OLAuthenticationHttpException  {

    private final int mStatusCode;

    public OLUssoCookieHttpException(HttpResponse response) {
        // The body is read in a static helper because the superclass constructor call must come
        // before any other statement.
        super(entityToString(response));

        mStatusCode = response.getStatusLine().getStatusCode();
    }

    /**
     * Returns null when the response has no entity or reading it throws, which is only logged, so
     * building the exception does not fail on an unreadable body.
     */
    private static String entityToString(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        String message = null;

        if (entity != null) {
            try {
                message = EntityUtils.toString(entity);
            } catch (Throwable e) {
                Log.w("orange.authentication.manager", "Entity read error: " + e);
            }
        }

        return message;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return mStatusCode + ": " + super.getMessage();
    }
}

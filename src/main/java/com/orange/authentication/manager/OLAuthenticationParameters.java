package com.orange.authentication.manager;

import android.content.Context;

import com.orange.authentication.tools.Parameters;

/**
 * Parameters of an authentication, handed to {@link OLAuthenticationManager#initialize}. Each
 * subclass creates the manager that runs its kind of authentication. Keys are the PARAMETER_*
 * names of Constants; "URI", for instance, points the requests at another server.
 */
public abstract class OLAuthenticationParameters extends Parameters {

    private static final long serialVersionUID = 1L;

    /**
     * @return the value stored under key, or defaultValue when none is.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        return containsKey(key) ? (T) get(key) : defaultValue;
    }

    abstract Manager createManager(Context context);
}

/*
 * Wraps a HashMap of string keys to values. put replaces the value under an existing key, get
 * returns null for a missing key, and keySet is the map's live view. Serializing succeeds only if
 * every stored value is serializable.
 */
package com.orange.authentication.tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * String-keyed values, serialized with the identities that hold them.
 */
public class Parameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> mValues = new HashMap<String, Object>();

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }
}

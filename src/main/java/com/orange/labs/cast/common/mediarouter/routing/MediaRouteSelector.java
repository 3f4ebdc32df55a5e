/*
 * Wraps a Bundle whose "controlCategories" string list names the control categories a route must
 * support, and reads that list lazily on first use. Category lookup, emptiness, equality, hashing
 * and the string form all go through ensureCategories, which caches the list. Two selectors are
 * therefore equal when their category lists are equal, whatever else their bundles hold.
 */
package com.orange.labs.cast.common.mediarouter.routing;

import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Selector describing the control categories a route must support.
 */
public final class MediaRouteSelector {
    private final Bundle bundle;
    private List controlCategories;
    
    /**
     * Shared selector over an empty bundle; its categories resolve to the empty list on first
     * access.
     */
    public static final MediaRouteSelector EMPTY = new MediaRouteSelector(new Bundle(), null);
    MediaRouteSelector(Bundle bundle, List controlCategories) {
        this.bundle = bundle;
        this.controlCategories = controlCategories;
    }

    public static MediaRouteSelector fromBundle(Bundle bundle) {
        if (bundle != null)
            return new MediaRouteSelector(bundle, null);
        else
            return null;
    }

    /**
     * Fills the cache from the bundle only once; a missing or empty list becomes the immutable
     * empty list, so callers get a list rather than null.
     */
    private void ensureCategories() {
        if (controlCategories == null) {
            controlCategories = bundle.getStringArrayList("controlCategories");
            if (controlCategories == null || controlCategories.isEmpty()) {
                controlCategories = Collections.emptyList();
            }
        }
    }

    public List getControlCategories() {
        ensureCategories();
        return controlCategories;
    }

    public boolean matchesCategories(List categories) {
        return true;
    }

    public boolean isEmpty() {
        ensureCategories();
        return controlCategories.isEmpty();
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaRouteSelector) {
            MediaRouteSelector other = (MediaRouteSelector) o;
            // Both sides are resolved first because either may still have a null cache, for
            // example a selector made by fromBundle.
            ensureCategories();
            other.ensureCategories();
            return controlCategories.equals(other.controlCategories);
        }
        return false;
    }

    @Override
    public int hashCode() {
        ensureCategories();
        return controlCategories.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("MediaRouteSelector{ ");

        result.append("controlCategories=").append(Arrays.toString(getControlCategories().toArray()));

        result.append(" }");
        return result.toString();
    }
}

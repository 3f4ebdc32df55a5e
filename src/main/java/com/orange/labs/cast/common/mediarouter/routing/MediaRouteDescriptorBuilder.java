/*
 * Collects a route's id, name, status and extras as entries in one Bundle, then wraps that bundle
 * with the control filter list into a MediaRouteDescriptor. Each setter writes straight into the
 * bundle, so a later call for the same key replaces the earlier value.
 */
package com.orange.labs.cast.common.mediarouter.routing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds a MediaRouteDescriptor from an id, a name and optional extras and status.
 */
public final class MediaRouteDescriptorBuilder {
    private final Bundle descriptorBundle;
    private ArrayList controlFilters;
    
    /**
     * The id and name are written at construction, so every built descriptor carries both keys,
     * even when they are null.
     */
    public MediaRouteDescriptorBuilder(String id, String name) {
        descriptorBundle = new Bundle();
        setId(id);
        setName(name);
    }

    public MediaRouteDescriptor build() {
        // Control filters go into the bundle only at build time and only when a list exists.
        if (controlFilters != null)
            descriptorBundle.putParcelableArrayList("controlFilters", controlFilters);

        return new MediaRouteDescriptor(descriptorBundle, controlFilters);
    }

    public MediaRouteDescriptorBuilder setExtras(Bundle extras) {
        descriptorBundle.putBundle("extras", extras);
        return this;
    }

    public MediaRouteDescriptorBuilder setId(String id) {
        descriptorBundle.putString("id", id);
        return this;
    }

    public MediaRouteDescriptorBuilder setName(String name) {
        descriptorBundle.putString("name", name);
        return this;
    }

    public MediaRouteDescriptorBuilder setStatus(String status) {
        descriptorBundle.putString("status", status);
        return this;
    }
}

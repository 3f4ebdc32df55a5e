package com.orange.labs.cast.common.mediarouter.routing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A route as a bundle (id, name, extras, status) with its control filters.
 */
public final class MediaRouteDescriptor {
    private final Bundle bundle;
    private final ArrayList controlFilters;

    public MediaRouteDescriptor(Bundle bundle, ArrayList controlFilters) {
        this.bundle = bundle;
        this.controlFilters = controlFilters;
    }
}

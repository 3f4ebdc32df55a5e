package com.orange.labs.cast.common.mediarouter.routing;

/**
 * A route of {@link MediaRouter2}: a cast device by name, with its address as id.
 */
public class MediaRoute {
    private final String name;
    private final String id;

    public MediaRoute(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /** The route of a resolved device, or null without a name or an address. */
    public static MediaRoute create(String name, String address) {
        if (name == null || address == null)
            return null;
        return new MediaRoute(name, address);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultRoute() {
        return this == MediaRouter2.DEFAULT_ROUTE;
    }

    @Override
    public String toString() {
        return "MediaRoute{" + name + ", " + id + "}";
    }
}

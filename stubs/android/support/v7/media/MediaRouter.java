// Stand-in for the media router of com.android.support:mediarouter-v7 (not served by any
// registry): called members only. Routes come from the providers added to it.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The routes media can be sent to, and which one is selected; one per process. */
public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int UNSELECT_REASON_STOPPED = 2;

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    /** A route: the device's id, name and extras. */
    public static class RouteInfo {
        private final MediaRouter router;
        private final String id;
        private final String name;
        private final Bundle extras;
        private final List<String> controlCategories;

        RouteInfo(MediaRouter router, String id, String name, Bundle extras,
                List<String> controlCategories) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.extras = extras;
            this.controlCategories = controlCategories;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        /**
         * Always true in this stub; the library reports the enabled flag of the route's
         * descriptor.
         */
        public boolean isEnabled() {
            return true;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean isSelected() {
            return this == router.selectedRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return controlCategories.containsAll(selector.getControlCategories());
        }

        @Override
        public String toString() {
            return "RouteInfo{ id=" + id + ", name=" + name + " }";
        }
    }

    private static MediaRouter instance;

    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;
    private final List<RouteInfo> routes = new CopyOnWriteArrayList<>();
    private final List<MediaRouteProvider> providers = new ArrayList<>();
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final List<Callback> discoveryCallbacks = new CopyOnWriteArrayList<>();

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", new Bundle(), new ArrayList<String>());
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * The context is ignored here; the library throws IllegalArgumentException for a null context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null)
            instance = new MediaRouter();
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return routes;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * The selector is ignored: every callback gets events for all routes, and discovery is
     * requested whatever the selector, while the library filters route events by the callback's
     * selector unless unfiltered events are asked for.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
        if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0 && !discoveryCallbacks.contains(callback))
            discoveryCallbacks.add(callback);
        updateDiscovery();
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
        discoveryCallbacks.remove(callback);
        updateDiscovery();
    }

    /** Providers discover while a callback asks for it. */
    private void updateDiscovery() {
        for (MediaRouteProvider provider : providers)
            provider.onDiscoveryRequestChanged(!discoveryCallbacks.isEmpty());
    }

    public void addProvider(MediaRouteProvider provider) {
        if (!providers.contains(provider)) {
            providers.add(provider);
            provider.router = this;
            updateProviderRoutes(provider);
            provider.onDiscoveryRequestChanged(!discoveryCallbacks.isEmpty());
        }
    }

    /** Brings the route list in line with the provider's descriptor. */
    void updateProviderRoutes(MediaRouteProvider provider) {
        List<String> ids = new ArrayList<>();
        MediaRouteProviderDescriptor descriptor = provider.getDescriptor();
        if (descriptor != null) {
            for (MediaRouteDescriptor route : descriptor.getRoutes()) {
                String id = provider.idPrefix() + route.getId();
                ids.add(id);
                RouteInfo old = findRoute(id);
                RouteInfo info = new RouteInfo(this, id, route.getName(), route.getExtras(),
                        route.getControlCategories());
                // A known route is replaced only when its name changes, so new extras or control
                // categories are dropped without a change callback; the library updates a route on
                // any change to its descriptor.
                if (old == null) {
                    routes.add(info);
                    for (Callback callback : callbacks)
                        callback.onRouteAdded(this, info);
                } else if (!old.getName().equals(info.getName())) {
                    routes.set(routes.indexOf(old), info);
                    if (selectedRoute == old)
                        selectedRoute = info;
                    for (Callback callback : callbacks)
                        callback.onRouteChanged(this, info);
                }
            }
        }
        for (RouteInfo route : routes) {
            if (route.getId().startsWith(provider.idPrefix()) && !ids.contains(route.getId()))
                removeRoute(route);
        }
    }

    private RouteInfo findRoute(String id) {
        for (RouteInfo route : routes) {
            if (route.getId().equals(id))
                return route;
        }
        return null;
    }

    private void removeRoute(RouteInfo route) {
        if (selectedRoute == route)
            selectRoute(defaultRoute);
        routes.remove(route);
        for (Callback callback : callbacks)
            callback.onRouteRemoved(this, route);
    }

    public void selectRoute(RouteInfo route) {
        if (route == null)
            throw new IllegalArgumentException("route must not be null");
        if (route == selectedRoute)
            return;
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        for (Callback callback : callbacks) {
            if (old != defaultRoute)
                callback.onRouteUnselected(this, old);
            if (route != defaultRoute)
                callback.onRouteSelected(this, route);
        }
    }

    /** Goes back to the default route; the reason is given to no one here. */
    public void unselect(int reason) {
        selectRoute(defaultRoute);
    }
}

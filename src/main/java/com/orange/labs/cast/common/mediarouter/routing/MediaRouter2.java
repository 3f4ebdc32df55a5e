/*
 * Keeps a list of media routes seeded with a default route, and tells registered callbacks about
 * additions, changes, removals and selection by posting Runnable tasks to a Handler on the main
 * looper. appContext must be set before the holder class first creates the instance, because the
 * constructor builds the DiscoveryClient and Handler from it; getInstance sets it before touching
 * the holder. addCallback can start discovery and removeCallback stops it, while ProviderListener
 * feeds resolved services into updateRoute. The selected route is static, whereas routes and
 * routeIds belong to the instance and are replaced on each reset.
 */
package com.orange.labs.cast.common.mediarouter.routing;

import android.content.Context;
import android.os.Handler;

import com.orange.labs.cast.core.discovery.DiscoveryClient;
import com.orange.labs.cast.core.discovery.DiscoveryListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Media router that keeps track of discovered routes and notifies
 * registered callbacks on the main thread.
 */
public class MediaRouter2 {

    /**
     * Application context from the first getInstance call; later calls leave it unchanged.
     */
    static Context appContext;

    /**
     * Default route
     */
    static final MediaRoute DEFAULT_ROUTE = new MediaRoute("default route", "0000");
    /**
     * Static, so the selection is shared by all instances; null means nothing has been chosen, and
     * readers then get DEFAULT_ROUTE.
     */
    private static MediaRoute selectedRoute = null;
    private final Handler handler;
    /**
     * RouteSelectedTask reads this list only when it runs on the main thread, so it sees the
     * callbacks registered at that moment, not those present when the selection was made.
     */
    List callbacks = new ArrayList();
    private final DiscoveryListener providerListener = new ProviderListener(this);
    final DiscoveryClient discoveryClient;
    private MediaRouteSelector selector;
    /**
     * routes holds MediaRoute objects including DEFAULT_ROUTE, while routeIds holds only the ids
     * of discovered routes, so DEFAULT_ROUTE's id is not in it.
     */
    private List routes;
    List routeIds;

    /**
     * Retrieves the media router singleton instance.
     */
    public static MediaRouter2 getInstance(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
        // Only the first caller's application context is stored.
        if (MediaRouter2.appContext == null) {
            MediaRouter2.appContext = context.getApplicationContext();
        }
        // Touching the holder here first initializes it, which runs the constructor with
        // appContext already set.
        return MediaRouterHolder.INSTANCE;
    }

    /**
     * Gets the currently selected route, or the default route if none is selected.
     */
    public static MediaRoute getSelectedRoute() {
        return selectedRoute == null ? DEFAULT_ROUTE : selectedRoute;
    }

    /**
     * Gets the default route.
     */
    public static MediaRoute getDefaultRoute() {
        return DEFAULT_ROUTE;
    }

    MediaRouter2() {
        com.orange.labs.cast.common.Logger.log("AcmeTvMediaRouter", "Initializing AcmeTv MediaRouter...");
        discoveryClient = new DiscoveryClient(appContext, providerListener);
        // Bound to the main looper, so every callback task runs on the main thread whichever
        // thread reported the route.
        handler = new Handler(appContext.getMainLooper());
        resetRoutes();
    }

    /**
     * A known id with a different name replaces the entry at that index and each callback gets
     * onRouteChanged; a known id with the same name is only logged; an unknown id appends both id
     * and route and each callback gets onRouteAdded. Example: with routes [default, A(id 1,
     * "TV")], an update with (1, "Living TV") replaces index 1, and one with (2, "Box") appends a
     * third entry.
     */
    final void updateRoute(MediaRoute route) {
        com.orange.labs.cast.common.Logger.log("AcmeTvMediaRouter", "Updating routes...");
        if (routeIds.contains(route.getId())) {
            int i = 0;
            for (int k = routes.size(); i < k; i++) {
                MediaRoute currRoute = (MediaRoute) routes.get(i);
                // The scan stops at the first id match with a changed name; a match with the same
                // name keeps looping and reaches the log below.
                if (currRoute.getId().equals(route.getId()) && !route.getName().equals(currRoute.getName())) {
                    com.orange.labs.cast.common.Logger.log(
                            "AcmeTvMediaRouter",
                            "A route has been updated = " + currRoute.getName() + " becomes + " + route.getName());
                    routes.set(i, route);
                    Iterator iterator = callbacks.iterator();
                    do {
                        if (!iterator.hasNext())
                            break;
                        MediaRouterCallback callback = (MediaRouterCallback) iterator.next();
                        handler.post(
                                new RouteChangedTask(
                                        this, callback, route));
                    } while (true);
                    return;
                }
            }
            com.orange.labs.cast.common.Logger.log("AcmeTvMediaRouter", "This route is already in the list = " + route.getName());
        } else {
            com.orange.labs.cast.common.Logger.log("AcmeTvMediaRouter", "A new route has been added = " + route.getName());
            routeIds.add(route.getId());
            routes.add(route);
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                MediaRouterCallback callback = (MediaRouterCallback) iterator.next();
                handler.post(new RouteAddedTask(this, callback, route));
            }
        }
    }

    /**
     * Both lists are replaced rather than cleared, so a list already returned by getRoutes keeps
     * its old contents; after a reset DEFAULT_ROUTE is the first entry.
     */
    private void resetRoutes() {
        com.orange.labs.cast.common.Logger.log(
                "AcmeTvMediaRouter",
                "Reset routes...");
        routes = new ArrayList();
        routeIds = new ArrayList();
        routes.add(DEFAULT_ROUTE);
    }

    public void addCallback(MediaRouteSelector selector, MediaRouterCallback callback) {
        addCallback(selector, callback, 0);
    }

    public void addCallback(MediaRouteSelector selector, MediaRouterCallback callback, int flags) {
        com.orange.labs.cast.common.Logger.log(
                "AcmeTvMediaRouter",
                "Adding route callback...");
        if (selector == null)
            throw new IllegalArgumentException("selector must not be null");
        if (callback == null)
            throw new IllegalArgumentException("callback must not be null");
        // Each call replaces the stored selector, and a callback already registered is not added a
        // second time.
        this.selector = selector;
        if (!callbacks.contains(callback))
            callbacks.add(callback);
        // Discovery only starts for flag value 1000 when it is not already running
        if (!discoveryClient.isDiscovering() && flags == 1000) {
            // Clearing the routes before a new scan means routes from an earlier scan must be
            // discovered again to reappear; the two-argument form passes flags 0 and so only
            // registers.
            resetRoutes();
            discoveryClient.startDiscovery();
        }
    }

    public void removeCallback(MediaRouterCallback callback) {
        com.orange.labs.cast.common.Logger.log(
                "AcmeTvMediaRouter",
                "Removing route callback...");
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        } else {
            // Removing any callback clears the selector and stops discovery, even when other
            // callbacks stay registered.
            selector = null;
            callbacks.remove(callback);
            if (discoveryClient.isDiscovering())
                discoveryClient.stopDiscovery();
            return;
        }
    }

    public void selectRoute(MediaRoute route) {
        // Null selects DEFAULT_ROUTE, and the identity check means selecting the same object again
        // posts nothing. The first selectRoute(null) still posts a task, with oldRoute null and
        // newRoute DEFAULT_ROUTE, which notifies no one.
        MediaRoute realRoute = route == null ? DEFAULT_ROUTE : route;
        if (selectedRoute != realRoute) {
            com.orange.labs.cast.common.Logger.log(
                    "AcmeTvMediaRouter",
                    "Selecting route " + realRoute.getName());
            MediaRoute oldRoute = selectedRoute;
            selectedRoute = realRoute;
            // The task gets the previous selection, which may be null, and notifies on the main
            // thread.
            handler.post(
                    new RouteSelectedTask(this, oldRoute, realRoute));
        }
    }

    /**
     * Returns true if the route list is not empty; the selector and flags are ignored.
     */
    public boolean hasRoutes(MediaRouteSelector selector, int flags) {
        // resetRoutes always adds DEFAULT_ROUTE, so this is true unless that route has been
        // removed through removeRoute.
        if (routes.size() > 0)
            return true;
        else
            return false;
    }

    public void removeRoute(MediaRoute route) {
        com.orange.labs.cast.common.Logger.log(
                "AcmeTvMediaRouter",
                "Lost route to " + route.getName());
        // When the removed route reports isDefaultRoute() or is the selected route, the selection
        // is cleared and getSelectedRoute falls back to the default.
        if (route.isDefaultRoute()
                || (selectedRoute != null && selectedRoute.getId().equals(route.getId())))
            selectedRoute = null;
        // routeIds is matched by id and routes by the route's equals; callbacks are notified even
        // when the route was not in the list.
        routeIds.remove(route.getId());
        routes.remove(route);
        Iterator iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            MediaRouterCallback callback = (MediaRouterCallback) iterator.next();
            handler.post(new RouteRemovedTask(this, callback, route));
        }
    }

    /**
     * Gets the list of known routes.
     */
    public List getRoutes() {
        // Returns the live list, not a copy, so callers see later changes until the next reset
        // replaces it.
        return routes;
    }
}

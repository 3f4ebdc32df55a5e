/*
 * Runnable posted to the main-thread handler that delivers one onRouteRemoved call to a single
 * callback for a single route.
 */
package com.orange.labs.cast.common.mediarouter.routing;

class RouteRemovedTask implements Runnable {
    final MediaRouter2 router;
    final MediaRouterCallback callback;
    final MediaRoute route;

    RouteRemovedTask(MediaRouter2 router, MediaRouterCallback cb, MediaRoute route) {
        this.router = router;
        callback = cb;
        this.route = route;
    }

    @Override
    public void run() {
        callback.onRouteRemoved(router, route);
    }
}

/*
 * Runnable posted to the main-thread handler that delivers one onRouteChanged call to a single
 * callback for a single route.
 */
package com.orange.labs.cast.common.mediarouter.routing;

class RouteChangedTask implements Runnable {
    final MediaRouter2 router;
    final MediaRouterCallback callback;
    final MediaRoute route;

    RouteChangedTask(MediaRouter2 router, MediaRouterCallback cb, MediaRoute route) {
        this.router = router;
        callback = cb;
        this.route = route;
    }

    @Override
    public void run() {
        callback.onRouteChanged(router, route);
    }
}

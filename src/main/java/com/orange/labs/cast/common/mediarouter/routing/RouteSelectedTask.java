/*
 * Runnable posted by selectRoute that, when run, walks the router's current callbacks and tells
 * each one about the change of selection.
 */
package com.orange.labs.cast.common.mediarouter.routing;

import java.util.Iterator;

class RouteSelectedTask implements Runnable {
    final MediaRouter2 router;
    final MediaRoute oldRoute;
    final MediaRoute newRoute;

    RouteSelectedTask(MediaRouter2 router, MediaRoute old_route, MediaRoute selected_route) {
        this.router = router;
        oldRoute = old_route;
        newRoute = selected_route;
    }

    @Override
    public void run() {
        MediaRouterCallback callback;
        for (Iterator iterator = router.callbacks.iterator(); iterator.hasNext(); ) {
            callback = (MediaRouterCallback) iterator.next();
            // DEFAULT_ROUTE is never reported: going from the default to route R gives only
            // onRouteSelected(R), and going from R back to the default gives only
            // onRouteUnselected(R).
            if (oldRoute != null && oldRoute != MediaRouter2.DEFAULT_ROUTE)
                callback.onRouteUnselected(router, oldRoute);
            if (newRoute != MediaRouter2.DEFAULT_ROUTE)
                callback.onRouteSelected(router, newRoute);
        }
    }
}

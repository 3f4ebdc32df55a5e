package com.orange.labs.cast.common.mediarouter.routing;

/**
 * Receives route events from MediaRouter2; all methods do nothing by default.
 */
public abstract class MediaRouterCallback
{
	public void onRouteSelected(MediaRouter2 router, MediaRoute route) {
	}

	public void onRouteUnselected(MediaRouter2 router, MediaRoute route) {
	}

	public void onRouteAdded(MediaRouter2 router, MediaRoute route) {
	}

	public void onRouteRemoved(MediaRouter2 router, MediaRoute route) {
	}

	/**
	 * Called when a known route id comes back with a different name; the route argument is the new
	 * object.
	 */
	public void onRouteChanged(MediaRouter2 router, MediaRoute route) { 
	}
}

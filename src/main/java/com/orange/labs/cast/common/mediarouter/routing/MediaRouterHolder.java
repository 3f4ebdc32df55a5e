package com.orange.labs.cast.common.mediarouter.routing;

/**
 * Holds the media router singleton, created on first access.
 */
class MediaRouterHolder {
	/**
	 * Built when this class is first loaded; MediaRouter2.appContext must already be set by then.
	 */
	static final MediaRouter2 INSTANCE = new MediaRouter2();
}

/*
 * Passes discovery events to the router. A found service whose address is not yet a known route id
 * is sent to the discovery client for resolution, and each resolved service that MediaRoute.create
 * turns into a route goes to updateRoute.
 */
package com.orange.labs.cast.common.mediarouter.routing;

import com.orange.labs.cast.core.discovery.DiscoveryListener;

class ProviderListener implements DiscoveryListener {
    final MediaRouter2 router;

    ProviderListener(MediaRouter2 router2) {
        router = router2;
    }

    @Override
    public void onServiceFound(String address, String providerCaps) {
        if (!router.routeIds.contains(address))
            router.discoveryClient.resolveService(providerCaps);
    }

    @Override
    public void onServiceResolved(String name, String address) {
        MediaRoute route = MediaRoute.create(name, address);
        if (route != null)
            router.updateRoute(route);
    }
}

// Stand-in for com.android.support:mediarouter-v7 (not served by any registry): called members only.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/** The routes a provider offers. */
public final class MediaRouteProviderDescriptor {
    private final List<MediaRouteDescriptor> routes;

    MediaRouteProviderDescriptor(List<MediaRouteDescriptor> routes) {
        this.routes = routes;
    }

    public List<MediaRouteDescriptor> getRoutes() {
        return routes;
    }

    public static final class Builder {
        private final List<MediaRouteDescriptor> routes = new ArrayList<>();

        public Builder addRoute(MediaRouteDescriptor route) {
            // A null route is simply added here, while the library's builder throws on it.
            routes.add(route);
            return this;
        }

        public MediaRouteProviderDescriptor build() {
            return new MediaRouteProviderDescriptor(new ArrayList<>(routes));
        }
    }
}

// Stand-in for com.android.support:mediarouter-v7 (not served by any registry): called members only.
package android.support.v7.media;

import android.content.Context;

/** Publishes routes to the media router through its descriptor. */
public abstract class MediaRouteProvider {
    private final Context context;
    private MediaRouteProviderDescriptor descriptor;
    MediaRouter router;

    public MediaRouteProvider(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public final MediaRouteProviderDescriptor getDescriptor() {
        return descriptor;
    }

    public final void setDescriptor(MediaRouteProviderDescriptor descriptor) {
        this.descriptor = descriptor;
        if (router != null)
            router.updateProviderRoutes(this);
    }

    /** Called when a callback asks for discovery, or when the last one goes. */
    public void onDiscoveryRequestChanged(boolean discover) {
    }

    String idPrefix() {
        return getClass().getName() + ":";
    }
}

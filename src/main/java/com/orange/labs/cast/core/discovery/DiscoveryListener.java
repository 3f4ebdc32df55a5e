package com.orange.labs.cast.core.discovery;

/**
 * Told by a {@link DiscoveryClient} when a cast device answers and when its description is read.
 */
public interface DiscoveryListener {
    void onServiceFound(String address, String providerCaps);

    void onServiceResolved(String name, String address);
}

package com.orange.labs.cast.core.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.orange.labs.cast.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Looks for cast devices at the addresses ("host:port") of {@link #searchAddresses}: each device
 * that serves its description (GET /dd.xml) is found, then resolved into a {@link CastDevice}.
 * Found and resolved devices are reported on the main thread.
 */
public class DiscoveryClient {
    /** Where devices are looked for; set by the app's settings. */
    public static final List<String> searchAddresses = new CopyOnWriteArrayList<>();

    private final DiscoveryListener listener;
    private final Handler mainHandler;
    private volatile boolean discovering;

    public DiscoveryClient(Context context, DiscoveryListener listener) {
        this.listener = listener;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public void startDiscovery() {
        discovering = true;
        Thread search = new Thread(new Runnable() {
            @Override
            public void run() {
                for (final String address : searchAddresses) {
                    if (!discovering)
                        return;
                    if (DeviceDescription.read(address) != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onServiceFound(address, address);
                            }
                        });
                    }
                }
            }
        }, "cast-discovery");
        search.start();
    }

    public void stopDiscovery() {
        discovering = false;
    }

    /** Reads the description of the device at that address and reports it as resolved. */
    public void resolveService(final String address) {
        Thread resolve = new Thread(new Runnable() {
            @Override
            public void run() {
                final CastDevice device = DeviceDescription.read(address);
                if (device == null)
                    return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onServiceResolved(device.getFriendlyName(), address);
                    }
                });
            }
        }, "cast-resolve");
        resolve.start();
    }
}

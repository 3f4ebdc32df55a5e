// Stand-in for Connect SDK (com.connectsdk, not served by any registry): called members only.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;

import java.util.LinkedHashMap;
import java.util.Map;

/** A device found on the network with the services it offers, by name. */
public class ConnectableDevice {
    private final String id;
    private final String friendlyName;
    private final String modelName;
    private final String modelNumber;
    private final Map<String, DeviceService> services = new LinkedHashMap<>();

    public ConnectableDevice(String id, String friendlyName, String modelName, String modelNumber) {
        this.id = id;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
    }

    public String getId() {
        return id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void addService(DeviceService service) {
        services.put(service.getServiceName(), service);
    }

    public DeviceService getServiceByName(String name) {
        return services.get(name);
    }

    /** The names of the connected services, comma-separated; empty when none is connected. */
    public String getConnectedServiceNames() {
        StringBuilder names = new StringBuilder();
        for (DeviceService service : services.values()) {
            if (service.isConnected()) {
                if (names.length() > 0)
                    names.append(", ");
                names.append(service.getServiceName());
            }
        }
        return names.toString();
    }
}

/*
 * Sends traffic for one server over the mobile high-priority (HIPRI) network while Wi-Fi is up.
 * useHipriIfRequired starts the feature if needed, waits for it to connect, then asks for a host
 * route to the server's address. stopHipri releases the feature. Both methods act only when Wi-Fi
 * is connected or connecting, so start and stop should be called under the same network
 * conditions.
 */
package com.orange.authentication.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HipriManager {
    static final String HIPRI_ACTIVATION_COMMAND = "enableHIPRI";
    static final long HIPRI_ACTIVATION_CHECK_DELAY = 1000L;
    /**
     * Together with the 1000 ms check delay, this allows about 30 seconds for HIPRI to connect.
     */
    static final int HIPRI_ACTIVATION_MAX_ATTEMPTS = 30;
    private final ConnectivityManager mConnectivityManager;

    HipriManager(Context context) {
        this.mConnectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    static int lookupHost(String hostName) {
        int i = -1;
        try {
            InetAddress inetAddress = InetAddress.getByName(hostName);
            byte[] addrBytes = inetAddress.getAddress();
            i = (((addrBytes[3] & 0xFF) << 24) | ((addrBytes[2] & 0xFF) << 16) | ((addrBytes[1] & 0xFF) << 8)
                    | (addrBytes[0] & 0xFF));
        } catch (UnknownHostException e) {
        }
        return i;
    }

    private boolean routeServerAddressThroughHipri(String serverName) {
        if (serverName != null) {
            int hostAddress = lookupHost(serverName);
            // -1 means the lookup failed, so no route is requested and the method reports false.
            if (hostAddress != -1) {
                return this.mConnectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
            }
        }
        return false;
    }

    public boolean isWifiConnected() {
        NetworkInfo info = this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) {
            return info.isConnectedOrConnecting();
        }
        return false;
    }

    void stopHipri() {
        if (isWifiConnected()) {
            // The feature is released on TYPE_MOBILE, the same type it was started on.
            this.mConnectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_ACTIVATION_COMMAND);
        }
    }

    boolean useHipriIfRequired(String serverName) {
        if (isWifiConnected()) {
            // TYPE_MOBILE_HIPRI is available from API level 8. On older releases the method falls
            // through and returns false.
            if (Build.VERSION.SDK_INT >= 8) {
                NetworkInfo hipriInfo = this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
                if (hipriInfo == null) {
                    return false;
                }
                NetworkInfo.State state = hipriInfo.getState();
                // HIPRI is already up or coming up, so only the host route is needed.
                if ((state.compareTo(NetworkInfo.State.CONNECTED) == 0)
                        || (state.compareTo(NetworkInfo.State.CONNECTING) == 0)) {
                    return routeServerAddressThroughHipri(serverName);
                }
                int resultat = this.mConnectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, HIPRI_ACTIVATION_COMMAND);
                // -1 means the feature could not be started.
                if (resultat == -1) {
                    return false;
                }
                // A result of 0 is treated as the feature already being active, so routing
                // proceeds without waiting.
                if (resultat == 0) {
                    return routeServerAddressThroughHipri(serverName);
                }
                // Any other result means activation is under way. The loop polls once per check
                // delay until the state is CONNECTED or the attempt limit is reached. An interrupt
                // ends polling early, and the final state check below still runs.
                try {
                    int counter = 0;
                    while (counter < HIPRI_ACTIVATION_MAX_ATTEMPTS) {
                        state = this.mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
                        if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                            break;
                        }
                        Thread.sleep(HIPRI_ACTIVATION_CHECK_DELAY);
                        counter++;
                    }
                } catch (InterruptedException e) {
                }
                if (state.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                    return routeServerAddressThroughHipri(serverName);
                }
            }
        }
        return false;
    }
}

/*
 * Sets Robolectric's ConnectivityManager to report a connected network of a given type, then
 * delivers a connectivity-change intent straight to a new NetworkChangeReceiver whose listener
 * counts onMobileDataWarning calls. A mobile network must give exactly one warning, and wifi none.
 */
package com.orange.vode.fr.vode.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The player is warned when the device goes on mobile data, and only then.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * JUnit builds a new test instance per test method, so this count starts at zero in each test.
     */
    private int warnings;

    private void connect(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set before the intent is delivered, so whatever the receiver reads from
        // ConnectivityManager during onReceive is this network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        receiver.setListener(new NetworkChangeListener() {
            @Override
            public void onMobileDataWarning() {
                warnings++;
            }
        });
        // onReceive is called directly rather than through a broadcast, so the count is final when
        // connect returns.
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void mobileDataWarnsTheListener() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, warnings);
    }

    @Test
    public void wifiDoesNotWarn() {
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(0, warnings);
    }
}

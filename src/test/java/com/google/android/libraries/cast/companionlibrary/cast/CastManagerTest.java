package com.google.android.libraries.cast.companionlibrary.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.connectsdk.service.OrangeCastServiceTest.await;

import android.app.Application;
import android.support.v7.media.MediaRouter;
import android.view.ViewGroup;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.OrangeCastService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.a.d_2;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.orange.labs.cast.MediaMetadata;
import com.orange.labs.cast.core.discovery.DiscoveryClient;
import com.orange.vode.fr.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.castdongle.CastDongle;

/** The cast manager as the app's screens use it, against the stand-in dongle. */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {
    CastDongle dongle;
    j manager;
    final List<String> events = new ArrayList<>();
    final d_2 consumer = new d_2() {
        @Override
        public void a(MediaRouter.RouteInfo route) {
            events.add("route " + route.getName());
        }

        @Override
        public void b(ConnectableDevice device) {
            events.add("connected " + device.getFriendlyName());
        }

        @Override
        public void a() {
            events.add("disconnected");
        }

        @Override
        public void a(int resId, int statusCode) {
            events.add("failed " + resId);
        }
    };

    @Before
    public void start() throws Exception {
        dongle = new CastDongle("Bedroom", "OrangeCast", "OC-200");
        dongle.start();
        DiscoveryClient.searchAddresses.clear();
        DiscoveryClient.searchAddresses.add(dongle.getAddress());
        Application app = RuntimeEnvironment.getApplication();
        manager = j.initialize(app, "VODE_RECEIVER", null);
        manager.a(consumer);
    }

    @After
    public void stop() throws Exception {
        manager.j();
        manager.b(consumer);
        dongle.stop();
    }

    MediaRouter.RouteInfo dongleRoute() {
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getRoutes()) {
            if (route.getExtras().getString("address", "").equals(dongle.getAddress()))
                return route;
        }
        return null;
    }

    static class Answer<T> implements ResponseListener<T> {
        T value;
        boolean done;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(ServiceCommandError error) {
            done = true;
        }
    }

    @Test
    public void findsTheDongleRouteSelectsItAndControlsIt() throws Exception {
        manager.d();
        await(() -> dongleRoute() != null);
        manager.e();
        MediaRouter.RouteInfo route = dongleRoute();
        assertTrue(events.contains("route Bedroom"));
        ConnectableDevice device = manager.a(route);
        assertEquals("OC-200", device.getModelNumber());

        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).selectRoute(route);
        await(() -> events.contains("connected Bedroom"));
        assertTrue(manager.h());
        assertEquals("Bedroom", manager.k());
        assertEquals(OrangeCastService.ID, manager.c().getConnectedServiceNames());

        // media playing on the dongle: the mini controller's button pauses it
        OrangeCastService service = (OrangeCastService) device.getServiceByName(OrangeCastService.ID);
        final Answer<WebAppSession> launched = new Answer<>();
        service.launchWebApp("VODE_RECEIVER", false, new WebAppSession.LaunchListener() {
            @Override
            public void onSuccess(WebAppSession session) {
                launched.onSuccess(session);
            }

            @Override
            public void onError(ServiceCommandError error) {
                launched.onError(error);
            }
        });
        await(() -> launched.done);
        service.getRemoteMediaPlayer().load(service.getApiClient(), new MediaMetadata("http://127.0.0.1/m.ism",
                "video/*", "Movie", "", Collections.<String>emptyList(), new JSONObject()), true);
        await(() -> manager.J() == CastDongle.PLAYING);
        MiniController mini = new MiniController(RuntimeEnvironment.getApplication());
        manager.a(mini);
        ((ViewGroup) mini.getChildAt(1)).getChildAt(2).performClick();
        await(() -> dongle.getPlayerState() == CastDongle.PAUSED);

        manager.j();
        await(() -> events.contains("disconnected"));
        assertFalse(manager.h());
        assertNull(manager.c());
        assertTrue(MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getSelectedRoute().isDefault());
    }

    @Test
    public void miniControllerReportsNoConnection() throws Exception {
        MiniController mini = new MiniController(RuntimeEnvironment.getApplication());
        manager.a(mini);
        ((ViewGroup) mini.getChildAt(1)).getChildAt(2).performClick();
        assertEquals(Collections.singletonList("failed " + R.string.ccl_failed_no_connection), events);
    }
}

/*
 * Drives the video cast manager against a local CastDongle that is started per test and made the
 * only discovery address. A consumer turns the manager's callbacks into strings in events, and the
 * tests poll those strings and the dongle's state with await. The helpers chain discover, then
 * select, then play: first find the dongle's media route, then select it and wait for the
 * connection, then launch the receiver app and load a movie until the manager reports PLAYING. The
 * tests cover route control with the mini controller, the route chooser dialogs, the tracks
 * chooser, and a click with no connection.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.connectsdk.service.OrangeCastServiceTest.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.CustomMediaRouteActionProvider;
import android.support.v7.app.CustomMediaRouteChooserDialog;
import android.support.v7.app.CustomMediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.support.v7.media.MediaRouter;
import android.view.ViewGroup;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.OrangeCastService;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.google.android.libraries.cast.companionlibrary.cast.tracks.ui.TracksChooserDialog;
import com.orange.labs.cast.MediaMetadata;
import com.orange.labs.cast.MediaTrack;
import com.orange.labs.cast.core.discovery.DiscoveryClient;
import com.orange.vode.fr.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.castdongle.CastDongle;

/** The cast manager as the app's screens use it, against the stand-in dongle. */
@RunWith(RobolectricTestRunner.class)
public class CastManagerTest {
    CastDongle dongle;
    VideoCastManager manager;
    final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one string, so tests can check what arrived and in what order. The
     * failure entry keeps only the resource id and drops the status code.
     */
    final VideoCastConsumerImpl consumer = new VideoCastConsumerImpl() {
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
        // The friendly name "Bedroom" is the text later seen in "route Bedroom" and "connected
        // Bedroom", and "OC-200" is the model number the first test reads back.
        dongle = new CastDongle("Bedroom", "OrangeCast", "OC-200");
        dongle.start();
        // The search list is static and outlives each test, so it is cleared and left holding only
        // this test's dongle.
        DiscoveryClient.searchAddresses.clear();
        DiscoveryClient.searchAddresses.add(dongle.getAddress());
        Application app = RuntimeEnvironment.getApplication();
        manager = VideoCastManager.initialize(app, "VODE_RECEIVER", null);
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
            // Matches on the route's "address" extra. The default of "" keeps routes without that
            // extra from failing the comparison, and the method returns null until the route
            // appears.
            if (route.getExtras().getString("address", "").equals(dongle.getAddress()))
                return route;
        }
        return null;
    }

    /**
     * Marks done on both success and error, so a waiting caller goes on either way. After an
     * error, value stays null.
     */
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

    /** Shows the screen while the dongle's route is looked for. */
    MediaRouter.RouteInfo discover() throws Exception {
        manager.d();
        await(() -> dongleRoute() != null);
        manager.e();
        // Looks the route up again rather than reusing a result from the wait.
        return dongleRoute();
    }

    OrangeCastService select(MediaRouter.RouteInfo route) throws Exception {
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).selectRoute(route);
        await(() -> events.contains("connected Bedroom"));
        // Waits for the consumer's connected event before reading the service, then fetches it by
        // its ID from the object manager.c() returns.
        return (OrangeCastService) manager.c().getServiceByName(OrangeCastService.ID);
    }

    /** Launches the receiver app and plays a movie in it. */
    void play(OrangeCastService service) throws Exception {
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
        // launched.done also turns true on error, so a failed launch is only noticed by the wait
        // for PLAYING below timing out.
        await(() -> launched.done);
        service.getRemoteMediaPlayer().load(service.getApiClient(), new MediaMetadata("http://127.0.0.1/m.ism",
                "video/*", "Movie", "", Collections.<String>emptyList(), new JSONObject()), true);
        await(() -> manager.J() == CastDongle.PLAYING);
    }

    /**
     * Returns the match at this position in a depth-first, parent-before-children walk of the
     * tree. List.get throws when fewer matches exist.
     */
    static <T extends View> T find(View root, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.get(index);
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void findsTheDongleRouteSelectsItAndControlsIt() throws Exception {
        MediaRouter.RouteInfo route = discover();
        assertTrue(events.contains("route Bedroom"));
        // The device object for the route carries the dongle's model number, which shows the route
        // and the device match.
        ConnectableDevice device = manager.a(route);
        assertEquals("OC-200", device.getModelNumber());

        OrangeCastService service = select(route);
        assertTrue(manager.h());
        assertEquals("Bedroom", manager.k());
        assertEquals(OrangeCastService.ID, manager.c().getConnectedServiceNames());

        // media playing on the dongle: the mini controller's button pauses it
        play(service);
        // The click below reaches a view by its position in the controller's layout, child 2 of
        // child 1, so it depends on that layout order.
        MiniController mini = new MiniController(RuntimeEnvironment.getApplication());
        manager.a(mini);
        assertEquals(View.VISIBLE, mini.getVisibility());
        ((ViewGroup) mini.getChildAt(1)).getChildAt(2).performClick();
        await(() -> dongle.getPlayerState() == CastDongle.PAUSED);

        manager.j();
        // After manager.j(), the test waits for the disconnected event. Once it arrives,
        // manager.c() is expected to be null and the media router to be back on its default route.
        await(() -> events.contains("disconnected"));
        assertFalse(manager.h());
        assertNull(manager.c());
        assertTrue(MediaRouter.getInstance(RuntimeEnvironment.getApplication()).getSelectedRoute().isDefault());
    }

    @Test
    public void routeChooserOffersTheDongleThenStopAndPlayHere() throws Exception {
        MediaRouter.RouteInfo route = discover();
        final List<String> chosen = new ArrayList<>();
        CustomMediaRouteChooserDialog.MediaRouteChooserCallback callback = new CustomMediaRouteChooserDialog.MediaRouteChooserCallback() {
            @Override
            public void a() {
                chosen.add("cancel");
            }

            @Override
            public void a(MediaRouter.RouteInfo picked) {
                chosen.add("route " + picked.getName());
            }

            @Override
            public void b(MediaRouter.RouteInfo picked) {
                chosen.add("stop " + picked.getName());
            }

            @Override
            public void c(MediaRouter.RouteInfo picked) {
                chosen.add("here " + picked.getName());
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomMediaRouteActionProvider provider = new CustomMediaRouteActionProvider(activity);
        provider.setDialogFactory(new CustomMediaRouteDialogFactory(callback));
        // Limiting the selector to the cast control category leaves the dongle as the only route
        // listed.
        provider.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(VideoCastManager.CATEGORY_ORANGE_CAST).build());

        provider.onCreateActionView().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView routes = find(dialog.getWindow().getDecorView(), ListView.class, 0);
        assertEquals(1, routes.getAdapter().getCount());
        assertEquals("Bedroom", routes.getAdapter().getItem(0));
        // Clicking item 0 must reach the callback's route method once, giving "route Bedroom".
        routes.performItemClick(null, 0, 0);
        assertEquals(Collections.singletonList("route Bedroom"), chosen);

        select(route);
        // With the route now selected, the action view opens a different dialog. Its first and
        // second buttons in tree order must reach the stop and play-here callbacks, in that order.
        provider.onCreateActionView().performClick();
        View dongleDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(dongleDialog, Button.class, 0).performClick();
        find(dongleDialog, Button.class, 1).performClick();
        assertEquals(Arrays.asList("route Bedroom", "stop Bedroom", "here Bedroom"), chosen);
    }

    @Test
    public void tracksChooserListsAndChangesTracks() throws Exception {
        // Tracks are added before playback, so the loaded media already carries both audio tracks
        // with ids 1 and 2.
        dongle.addTrack(1, MediaTrack.TYPE_AUDIO, "fre", "Français");
        dongle.addTrack(2, MediaTrack.TYPE_AUDIO, "eng", "English");
        play(select(discover()));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TracksChooserDialog.a(manager.E()).show(activity.getSupportFragmentManager(), "dialog");
        // The track list may fill after the dialog shows, so the test polls until both tracks are
        // there.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount() == 2);
        ListView tracks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("English", tracks.getAdapter().getItem(1));
        tracks.performItemClick(null, 1, 1);
        // Waits for the last message the dongle received to be EDIT_TRACKS. Clicking "English"
        // must then make its id 2 the only active track, giving "[2]".
        await(() -> dongle.received.get(dongle.received.size() - 1).optString("type").equals("EDIT_TRACKS"));
        assertEquals("[2]", dongle.received.get(dongle.received.size() - 1).getJSONArray("activeTrackIds").toString());
    }

    @Test
    public void miniControllerReportsNoConnection() throws Exception {
        MiniController mini = new MiniController(RuntimeEnvironment.getApplication());
        // No route was selected in this test, so the click must add exactly one event, the
        // no-connection failure, and nothing else.
        manager.a(mini);
        ((ViewGroup) mini.getChildAt(1)).getChildAt(2).performClick();
        assertEquals(Collections.singletonList("failed " + R.string.ccl_failed_no_connection), events);
    }
}

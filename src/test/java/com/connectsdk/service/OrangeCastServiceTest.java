/*
 * Runs OrangeCastService against a CastDongle that each test starts on loopback with two audio
 * tracks and one text track. The tests cover discovery, connecting, launching and joining the
 * receiver app, media load and control, track commands, and disconnect and failure reporting.
 * Results arrive asynchronously, so every wait goes through await, which idles the main looper
 * while polling a condition. service() resolves the dongle and builds a fresh service whose
 * connection events land in events. launchApp() must come before load(), which needs the remote
 * media player that the launch sets up.
 */
package com.connectsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.CastMediaSession;
import com.orange.labs.cast.MediaMetadata;
import com.orange.labs.cast.MediaResult;
import com.orange.labs.cast.MediaStatus;
import com.orange.labs.cast.MediaTrack;
import com.orange.labs.cast.common.mediarouter.routing.MediaRoute;
import com.orange.labs.cast.common.mediarouter.routing.MediaRouteSelectorBuilder;
import com.orange.labs.cast.common.mediarouter.routing.MediaRouter2;
import com.orange.labs.cast.common.mediarouter.routing.MediaRouterCallback;
import com.orange.labs.cast.common.oms.api.ResultCallback;
import com.orange.labs.cast.core.discovery.DiscoveryClient;
import com.orange.labs.cast.core.discovery.DiscoveryListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.castdongle.CastDongle;

/** The cast jobs of OrangeCastService, against the stand-in dongle on loopback. */
@RunWith(RobolectricTestRunner.class)
public class OrangeCastServiceTest {
    /**
     * The receiver app id serves both as the app the service is built for and as the app each
     * launch asks for.
     */
    static final String APP = "VODE_RECEIVER";

    CastDongle dongle;
    /**
     * Held so that stopDongle can disconnect whatever service the test left. A test that has
     * already disconnected sets it to null.
     */
    OrangeCastService service;
    /**
     * Connection callbacks in arrival order, as "connected", "failed: " plus the message, or
     * "disconnected". Tests compare the whole list to rule out extra events.
     */
    final List<String> events = new ArrayList<>();

    /** Records the one answer of a command. */
    static class Answer implements ResponseListener<Object> {
        /**
         * Every success is kept in order, so subscriptions, which answer more than once, can be
         * read through last(). A later error overwrites an earlier one.
         */
        final List<Object> values = new ArrayList<>();
        ServiceCommandError error;

        @Override
        public void onSuccess(Object object) {
            values.add(object);
        }

        @Override
        public void onError(ServiceCommandError e) {
            error = e;
        }

        boolean answered() {
            // True after either outcome, so awaitAnswer also returns on an error, and tests check
            // error themselves.
            return !values.isEmpty() || error != null;
        }

        Object last() {
            // Throws IndexOutOfBoundsException when only an error has arrived.
            return values.get(values.size() - 1);
        }

        /**
         * This and the next three methods feed a typed listener of the service into the same
         * values and error.
         */
        WebAppSession.LaunchListener launch() {
            return new WebAppSession.LaunchListener() {
                @Override
                public void onSuccess(WebAppSession session) {
                    values.add(session);
                }

                @Override
                public void onError(ServiceCommandError e) {
                    error = e;
                }
            };
        }

        MediaControl.PlayStateListener playState() {
            return new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(MediaControl.PlayStateStatus state) {
                    values.add(state);
                }

                @Override
                public void onError(ServiceCommandError e) {
                    error = e;
                }
            };
        }

        VolumeControl.VolumeListener volume() {
            return new VolumeControl.VolumeListener() {
                @Override
                public void onSuccess(Float level) {
                    values.add(level);
                }

                @Override
                public void onError(ServiceCommandError e) {
                    error = e;
                }
            };
        }

        MediaControl.PositionListener position() {
            return new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long ms) {
                    values.add(ms);
                }

                @Override
                public void onError(ServiceCommandError e) {
                    error = e;
                }
            };
        }
    }

    @Before
    public void startDongle() throws Exception {
        // The name and model number here are the ones discover() checks. The three tracks get ids
        // 1 to 3, which the track tests refer to.
        dongle = new CastDongle("Living room", "OrangeCast", "OC-100");
        dongle.addTrack(1, MediaTrack.TYPE_AUDIO, "fre", "Français");
        dongle.addTrack(2, MediaTrack.TYPE_AUDIO, "eng", "English");
        dongle.addTrack(3, MediaTrack.TYPE_TEXT, "fre", "Sous-titres");
        dongle.start();
        // searchAddresses is static and outlives a test, so it is emptied before this test's
        // dongle address is added.
        DiscoveryClient.searchAddresses.clear();
        DiscoveryClient.searchAddresses.add(dongle.getAddress());
    }

    @After
    public void stopDongle() throws Exception {
        // The service is disconnected before the dongle stops. The field is null when the test
        // disconnected it itself.
        if (service != null)
            service.disconnect();
        dongle.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 10000 ms from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Idling runs what is queued on the main looper, and the short sleep leaves time to
            // other threads between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle, so that work queued as the condition became true has run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Answer awaitAnswer(Answer answer) throws Exception {
        await(answer::answered);
        return answer;
    }

    /** Discovers the dongle through the cast library's router. */
    CastDevice discover() throws Exception {
        final List<MediaRoute> added = new ArrayList<>();
        MediaRouterCallback callback = new MediaRouterCallback() {
            @Override
            public void onRouteAdded(MediaRouter2 router, MediaRoute route) {
                added.add(route);
            }
        };
        MediaRouter2 router = MediaRouter2.getInstance(RuntimeEnvironment.getApplication());
        // Routes are filtered on the "ORANGE_CAST" category, and the callback is removed as soon
        // as one route has been seen.
        router.addCallback(new MediaRouteSelectorBuilder().addCategory("ORANGE_CAST").build(), callback, 1000);
        await(() -> !added.isEmpty());
        router.removeCallback(callback);
        assertEquals("Living room", added.get(0).getName());
        // The device is looked up by the route's id.
        CastDevice device = CastDevice.getDevice(added.get(0).getId());
        assertEquals("OC-100", device.getModelNumber());
        return device;
    }

    /** The service of the dongle, its description read directly. */
    OrangeCastService service() throws Exception {
        final List<String> resolved = new ArrayList<>();
        // Resolution must finish before CastDevice.getDevice is asked for the dongle's address
        // below. onServiceFound is not needed here.
        new DiscoveryClient(RuntimeEnvironment.getApplication(), new DiscoveryListener() {
            @Override
            public void onServiceFound(String address, String providerCaps) {
            }

            @Override
            public void onServiceResolved(String name, String address) {
                resolved.add(address);
            }
        }).resolveService(dongle.getAddress());
        await(() -> !resolved.isEmpty());
        return service(CastDevice.getDevice(dongle.getAddress()));
    }

    OrangeCastService service(CastDevice device) {
        // Each call builds a new service and stores it in the field before setting its listener.
        // connect is not called here.
        service = new OrangeCastService(device, APP);
        service.setListener(new DeviceService.DeviceServiceListener() {
            @Override
            public void onConnectionSuccess(DeviceService s) {
                events.add("connected");
            }

            @Override
            public void onConnectionFailure(DeviceService s, Error error) {
                events.add("failed: " + error.getMessage());
            }

            @Override
            public void onDisconnect(DeviceService s, Error error) {
                events.add("disconnected");
            }
        });
        return service;
    }

    WebAppSession launchApp() throws Exception {
        Answer launched = new Answer();
        // There is no connect call, and the test that launches expects exactly one "connected"
        // event afterwards.
        service().launchWebApp(APP, false, launched.launch());
        awaitAnswer(launched);
        // A failed launch stops the test here, before last() would throw.
        assertNull(launched.error);
        return (WebAppSession) launched.last();
    }

    MediaResult load(long from) throws Exception {
        final List<MediaResult> results = new ArrayList<>();
        // The metadata holds the content URL, a MIME type, two texts, one image URL and custom
        // data. The dongle records the content id, which the playback test checks.
        MediaMetadata movie = new MediaMetadata("http://127.0.0.1/movie.ism", "video/*", "Movie", "A film",
                Collections.singletonList("http://127.0.0.1/logo.png"), new JSONObject().put("articleId", "A1"));
        // from is the start position handed to the dongle with the media and the custom data.
        service.getRemoteMediaPlayer().load(service.getApiClient(), movie, false, from,
                new JSONObject().put("cookie_auth", "c1")).setResultCallback(new ResultCallback<MediaResult>() {
                    @Override
                    public void onResult(MediaResult result) {
                        results.add(result);
                    }
                });
        // Only the first result is awaited and returned.
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void findsTheDongleRouteAndConnects() throws Exception {
        // The service is built from the device discover() returned, and here connect is called
        // explicitly.
        service(discover()).connect();
        await(() -> events.contains("connected"));
        assertTrue(service.isConnected());
        // Exactly one event, so no failure or disconnect happened while connecting.
        assertEquals(Collections.singletonList("connected"), events);
    }

    @Test
    public void launchesTheReceiverApp() throws Exception {
        WebAppSession session = launchApp();
        assertEquals(APP, dongle.getRunningAppId());
        // launchSession carries the app id, the WebApp type and a session id from the dongle.
        assertEquals(APP, session.launchSession.getAppId());
        assertEquals(LaunchSession.LaunchSessionType.WebApp, session.launchSession.getSessionType());
        assertNotNull(session.launchSession.getSessionId());
        assertNotNull(service.getRemoteMediaPlayer());
        // the launch was queued until the link came up
        assertEquals(Collections.singletonList("connected"), events);
    }

    @Test
    public void checksWhetherTheReceiverAppRuns() throws Exception {
        final List<Boolean> running = new ArrayList<>();
        // The first check runs before anything is launched and answers false.
        service().checkRunning(running::add);
        await(() -> running.size() == 1);
        launchApp();
        // service now holds the instance that launchApp built, on which the app runs, so this
        // check answers true.
        service.checkRunning(running::add);
        await(() -> running.size() == 2);
        assertEquals(java.util.Arrays.asList(false, true), running);
    }

    @Test
    public void loadsPlaysPausesSeeksAndSetsVolume() throws Exception {
        launchApp();
        Answer playState = new Answer();
        // Both subscriptions are made before loading, so they see the states the load reports.
        service.subscribePlayState(playState.playState());
        Answer volume = new Answer();
        service.subscribeVolume(volume.volume());

        assertTrue(load(1000).getStatus().isSuccess());
        assertEquals("http://127.0.0.1/movie.ism", dongle.getMedia().getString("contentId"));
        assertEquals(5400000, service.getRemoteMediaPlayer().getDuration());
        // Right after loading the player is paused; play then moves both the dongle and the
        // subscription to Playing.
        assertEquals(MediaControl.PlayStateStatus.Paused, playState.last());

        Answer play = new Answer();
        service.play(play);
        awaitAnswer(play);
        assertNull(play.error);
        assertEquals(CastDongle.PLAYING, dongle.getPlayerState());
        assertEquals(MediaControl.PlayStateStatus.Playing, playState.last());

        Answer pause = new Answer();
        service.pause(pause);
        awaitAnswer(pause);
        assertEquals(CastDongle.PAUSED, dongle.getPlayerState());
        assertEquals(MediaControl.PlayStateStatus.Paused, playState.last());

        Answer seek = new Answer();
        // A 60000 ms seek, which getPosition then reads back as the same 60000.
        service.seek(60000, seek);
        awaitAnswer(seek);
        assertNull(seek.error);
        Answer position = new Answer();
        service.getPosition(position.position());
        assertEquals(60000L, awaitAnswer(position).last());
        // a status listener reads the position from the status it is told of
        final CastMediaSession session = new CastMediaSession(new CastDevice("d2", "TV", "m", "n", "127.0.0.1", 0, 0));
        session.setMetadata(service.getRemoteMediaPlayer().getMetadata());
        final List<Long> told = new ArrayList<>();
        session.setStatusListener(() -> told.add(session.getPosition()));
        session.setStatus(new MediaStatus(CastDongle.PLAYING, 60000, 1, false, null));
        // The delta of 1000 lets the position read in the listener differ from the 60000 in the
        // status by up to a second.
        assertEquals(60000, told.get(0), 1000);

        Answer setVolume = new Answer();
        // 0.3 reaches the dongle as a double and the volume subscription as a Float. Each is
        // compared within 0.001.
        service.setVolume(0.3f, setVolume);
        awaitAnswer(setVolume);
        assertNull(setVolume.error);
        assertEquals(0.3, dongle.getVolume(), 0.001);
        assertEquals(0.3f, (Float) volume.last(), 0.001);
    }

    /**
     * Sends a raw ServiceCommand whose HTTP method field carries a command name such as
     * "getTracks", then waits for its single answer.
     */
    Answer send(String method, Object payload) throws Exception {
        Answer answer = new Answer();
        ServiceCommand command = new ServiceCommand(service, null, payload, answer);
        command.setHttpMethod(method);
        command.send();
        return awaitAnswer(answer);
    }

    @Test
    public void listsAndChangesTracks() throws Exception {
        launchApp();
        load(0);

        // Tracks come back in the order the dongle was given them, so index 1 is the English audio
        // track.
        List tracks = (List) send("getTracks", null).last();
        assertEquals(3, tracks.size());
        assertEquals("eng", ((MediaTrack) tracks.get(1)).getLanguage());

        Map selected = (Map) send("getSelectedTracks", null).last();
        // Two of the three tracks are audio, and the first, French, is expected to be selected
        // after loading.
        assertEquals(2, selected.get("audioTracksCount"));
        assertEquals("fre", selected.get("audioLanguage"));

        // Turning VOSTFR on picks English audio (id 2) and the subtitle track (id 3), both as Long
        // values.
        Map vostfr = (Map) send("toggleTracks", Collections.singletonMap("VOSTFR", true)).last();
        assertEquals(2L, vostfr.get("audio"));
        assertEquals(3L, vostfr.get("text"));

        // changeTracks answers with the map it applied, after which English is the selected audio.
        assertEquals(vostfr, send("changeTracks", vostfr).last());
        assertEquals("eng", ((Map) send("getSelectedTracks", null).last()).get("audioLanguage"));

        // Turning it off gives back French audio (id 1) and no text entry.
        Map vf = (Map) send("toggleTracks", Collections.singletonMap("VOSTFR", false)).last();
        assertEquals(Collections.singletonMap("audio", 1L), vf);
    }

    @Test
    public void trackCommandsNeedAKnownTrackAndAPlayer() throws Exception {
        // A service exists but no app has been launched, so there is no media player for track
        // commands.
        service();
        assertEquals("no media player", send("getTracks", null).error.getMessage());
        launchApp();
        load(0);
        Map unknown = new HashMap();
        // 9 matches none of the dongle's track ids 1 to 3.
        unknown.put("audio", 9L);
        assertEquals("failed to change tracks", send("changeTracks", unknown).error.getMessage());
        assertEquals("not supported", send("getChannels", null).error.getMessage());
    }

    @Test
    public void reportsDisconnectAndStatusEvents() throws Exception {
        WebAppSession session = launchApp();
        final List<WebAppSession> closed = new ArrayList<>();
        // The listener receives the session when the receiver app is closed.
        session.setWebAppSessionListener(closed::add);

        dongle.closeApp();
        await(() -> !closed.isEmpty());
        // Closing the app on the dongle clears the service's media player and its current app id.
        assertNull(service.getRemoteMediaPlayer());
        assertNull(service.currentAppId);

        // the link drops: the service waits for a reconnect
        dongle.dropConnections();
        await(() -> service.mWaitingForReconnect);
        // While waiting for a reconnect, the service still reports itself connected.
        assertTrue(service.isConnected());

        service.disconnect();
        // Cleared so that stopDongle does not disconnect a second time.
        service = null;
        await(() -> events.contains("disconnected"));
        // The dropped link is not reported as a disconnect; only the explicit disconnect is.
        assertEquals(java.util.Arrays.asList("connected", "disconnected"), events);
    }

    @Test
    public void reportsAFailedConnection() throws Exception {
        // A device that is gone: nothing listens on port 9, and below the ephemeral range no
        // connection can land on itself.
        service(new CastDevice("gone", "Living room", "OrangeCast", "OC-100", "127.0.0.1", 9, 9));
        Answer play = new Answer();
        // play on a service that is not connected starts a connection, and that connection's
        // failure is the one event awaited.
        service.play(play);
        await(() -> events.size() == 1);
        // The event text is the assertion message, so a different failure shows up in the report.
        assertTrue(events.get(0), events.get(0).startsWith("failed: Failed to connect"));
        assertFalse(service.isConnected());
        // A failed connection leaves no API client behind.
        assertNull(service.getApiClient());
    }

    @Test
    public void passesOnTheDongleRefusals() throws Exception {
        launchApp();
        Answer play = new Answer();
        // Before any media is loaded the dongle refuses play, and its message reaches the
        // listener.
        service.play(play);
        assertEquals("Unable to play", awaitAnswer(play).error.getMessage());

        load(0);
        Answer seek = new Answer();
        // A seek far past the loaded media's 5400000 ms duration is refused with the dongle's code
        // 2001.
        service.seek(99000000, seek);
        assertEquals(2001, awaitAnswer(seek).error.getCode());

        Answer joined = new Answer();
        // Joining an app other than the running one is refused with code 2005 and leaves the
        // running app in place.
        service.joinWebApp(LaunchSession.launchSessionForAppId("OTHER_APP"), joined.launch());
        assertEquals(2005, awaitAnswer(joined).error.getCode());
        assertEquals(APP, dongle.getRunningAppId());
    }

    @Test
    public void joinsTheRunningAppAndStopsIt() throws Exception {
        WebAppSession launched = launchApp();
        Answer joined = new Answer();
        // Joining with the launched session's LaunchSession gives a session with the same id.
        service.joinWebApp(launched.launchSession, joined.launch());
        WebAppSession session = (WebAppSession) awaitAnswer(joined).last();
        assertEquals(launched.launchSession.getSessionId(), session.launchSession.getSessionId());

        Answer stopped = new Answer();
        // Closing through the joined session stops the app on the dongle.
        service.closeWebApp(session.launchSession, stopped);
        awaitAnswer(stopped);
        assertNull(stopped.error);
        assertNull(dongle.getRunningAppId());
    }
}

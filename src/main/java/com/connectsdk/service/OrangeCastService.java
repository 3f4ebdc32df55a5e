/*
 * Drives a cast device through Connect SDK. Each device command is wrapped in an
 * OrangeCastService$ConnectionListener and handed to runCommand. runCommand runs the command at
 * once when mApiClient is connected; otherwise it queues the command in commandQueue and calls
 * connect(). playMedia chains an HTTP running check with callback objects that end in a loader for
 * the media metadata. Position, duration, volume, mute and track answers are read from the
 * CastMediaSession in mMediaPlayer, which attachMediaPlayer creates and detachMediaPlayer drops.
 * Four track methods arriving through sendCommand are answered here, and every other command goes
 * to DeviceService.
 */
package com.connectsdk.service;

import android.util.Log;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;
import com.orange.labs.cast.Cast;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.CastMediaSession;
import com.orange.labs.cast.MediaMetadata;
import com.orange.labs.cast.MediaTrack;
import com.orange.labs.cast.common.oms.api.ApiClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connect SDK service of the cast dongle: launches, joins and stops the receiver web app, plays
 * media in it, controls playback and volume, and answers the track commands (getTracks,
 * getSelectedTracks, changeTracks, toggleTracks). Commands wait in commandQueue until the link to
 * the dongle is up. The OrangeCastService$* classes beside it do the steps.
 */
public class OrangeCastService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl {
    /**
     * Passed to DeviceService as this service's id.
     */
    public static final String ID = "OrangeCast";
    static final String TAG = "OrangeCastService";

    final CastDevice castDevice;
    /**
     * Created by connect() on first use and reused after that; disconnect() sets it to null, so
     * the next connect() builds a new client with new callback objects.
     */
    ApiClient mApiClient;
    /**
     * Null until attachMediaPlayer and after detachMediaPlayer; the reading methods below check
     * for null and post an error or fall back to cached values.
     */
    CastMediaSession mMediaPlayer;
    String currentAppId;
    /**
     * Records which app a launch was started for; launchWebApp and playMedia set it before their
     * asynchronous work begins.
     */
    String launchingAppId;
    final String receiverAppId;
    boolean mIsFirstWebappLaunch;
    boolean mWaitingForReconnect;
    boolean connected;
    /**
     * Holds the load-only custom data of the latest playMedia call; every call resets it first.
     */
    JSONObject customDataForLoad;
    List mTracks;
    /**
     * Copy-on-write, so an iteration works on a snapshot and an add made during that iteration
     * cannot throw.
     */
    final List<URLServiceSubscription> subscriptions = new CopyOnWriteArrayList<>();
    /**
     * Holds pending getTracks commands keyed by currentAppId, so a second getTracks for the same
     * app replaces the first before it is answered.
     */
    final Map<String, ServiceCommand> mActiveCommands = new HashMap<>();
    /**
     * Web app sessions keyed by app id, read by getWebAppSession.
     */
    final Map<String, WebAppSession> sessions = new HashMap<>();
    final List<OrangeCastService$ConnectionListener> commandQueue = new CopyOnWriteArrayList<>();
    /**
     * Holds the last volume read from the player; getVolume reports this cached value when there
     * is no player, and it is 0.0 before any read.
     */
    float currentVolumeLevel;
    boolean currentMuteStatus;

    public OrangeCastService(CastDevice castDevice, String receiverAppId) {
        super(ID);
        this.castDevice = castDevice;
        this.receiverAppId = receiverAppId;
    }

    @Override
    public void connect() {
        // The client is built only when none exists; every call then asks it to connect, and the
        // outcome arrives through the three callback objects passed here.
        if (mApiClient == null) {
            mApiClient = new ApiClient(castDevice, new OrangeCastService$ConnectionCallbacks(this),
                    new OrangeCastService$ConnectionFailedListener(this), new OrangeCastService$CastListener(this));
        }
        mApiClient.connect();
    }

    /** Leaves the receiver app (it keeps running), closes the link and reports the disconnect. */
    @Override
    public void disconnect() {
        // The flags are cleared first, so isConnected already answers false while the teardown
        // below runs.
        connected = false;
        mWaitingForReconnect = false;
        // The media session's listeners are removed before the client is dropped.
        detachMediaPlayer();
        if (mApiClient != null) {
            // The app is left only when one is current; the leave request is issued before the
            // client disconnects, and its result goes to OrangeCastService$1.
            if (currentAppId != null)
                Cast.castApi.leaveApplication(mApiClient).setResultCallback(new OrangeCastService$1(this));
            mApiClient.disconnect();
            // With the client set to null, the next connect() or runCommand builds a fresh one.
            mApiClient = null;
        }
        Util.runOnUI(new OrangeCastService$2(this));
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /** Runs the command now when linked to the dongle, else queues it and connects. */
    void runCommand(OrangeCastService$ConnectionListener command) {
        // For example, play() while disconnected queues OrangeCastService$3 and calls connect().
        // With a connected client, onConnected of $3 runs at once on the caller's thread.
        if (mApiClient != null && mApiClient.isConnected()) {
            command.onConnected();
        } else {
            commandQueue.add(command);
            connect();
        }
    }

    public ApiClient getApiClient() {
        return mApiClient;
    }

    public CastMediaSession getRemoteMediaPlayer() {
        return mMediaPlayer;
    }

    /** The session of a launched or joined web app, by app id. */
    public WebAppSession getWebAppSession(String appId) {
        // Gives null for an app with no recorded session.
        return sessions.get(appId);
    }

    public void attachMediaPlayer() {
        // Detaching first means a repeated attach never leaves an older session with its listeners
        // still set.
        detachMediaPlayer();
        mMediaPlayer = new CastMediaSession(castDevice);
        mMediaPlayer.setStatusListener(new OrangeCastService$7(this));
        mMediaPlayer.setMetadataListener(new OrangeCastService$8(this));
    }

    public void detachMediaPlayer() {
        if (mMediaPlayer != null) {
            // Listeners are cleared before the reference is dropped, so the old session keeps no
            // listeners pointing at this service.
            mMediaPlayer.setStatusListener(null);
            mMediaPlayer.setMetadataListener(null);
            mMediaPlayer = null;
        }
    }

    /** Asks the dongle over HTTP whether the receiver app runs; the answer comes on the main thread. */
    void checkRunning(OrangeCastService$OnCheckRunningCallback callback) {
        // Each call starts a new thread; the callback is wrapped in OrangeCastService$24, which
        // receives the outcome.
        new RunningCheck(new OrangeCastService$24(this, callback)).start();
    }

    /** Reads the receiver app's status document (GET /apps/{receiverAppId}) on its own thread. */
    class RunningCheck extends Thread {
        private final OrangeCastService$24 reply;

        RunningCheck(OrangeCastService$24 reply) {
            super("cast-check-running");
            this.reply = reply;
        }

        @Override
        public void run() {
            Exception error = null;
            String body = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + castDevice.getAddress()
                        + "/apps/" + receiverAppId).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // The loop copies chunks of up to 4096 bytes until read returns -1 at the end
                    // of the stream.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    body = out.toString("UTF-8");
                } finally {
                    // Runs in finally, so the connection is released even when the read fails.
                    connection.disconnect();
                }
            } catch (Exception e) {
                error = e;
            }
            // The values are copied into final locals so the anonymous Runnable can capture them.
            final Exception e = error;
            final String result = body;
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread, with the caught error or null, null as the second
                    // argument, and the body or null.
                    reply.onCompleted(e, null, result);
                }
            });
        }
    }

    public void launchWebApp(String webAppId, boolean relaunchIfRunning, WebAppSession.LaunchListener listener) {
        // Set before the command is queued, so it is already recorded even while the link is still
        // being made.
        launchingAppId = webAppId;
        runCommand(new OrangeCastService$12(this, webAppId, relaunchIfRunning, listener));
    }

    /** Joins the running web app of that launch session, and connects it before handing it over. */
    public void joinWebApp(LaunchSession webAppLaunchSession, WebAppSession.LaunchListener listener) {
        // OrangeCastService$15 receives the launch session and a result callback; that callback
        // wraps OrangeCastService$14 around the caller's listener.
        runCommand(new OrangeCastService$15(this, webAppLaunchSession,
                new OrangeCastService$ApplicationConnectionResultCallback(this, new OrangeCastService$14(this, listener))));
    }

    public void closeWebApp(LaunchSession launchSession, ResponseListener<Object> listener) {
        runCommand(new OrangeCastService$11(this, launchSession, listener));
    }

    /** Stops whatever receiver app runs on the dongle. */
    public void stopWebApp(ResponseListener<Object> listener) {
        runCommand(new OrangeCastService$16(this, listener));
    }

    /**
     * Checks whether the receiver app runs, launches it (again when another app is current), then
     * loads the media with the custom data of this load.
     */
    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        // Only image URLs go into the metadata; a null image list gives an empty list.
        List<String> images = new ArrayList<>();
        if (mediaInfo.getImages() != null) {
            for (ImageInfo image : mediaInfo.getImages())
                images.add(image.getUrl());
        }
        JSONObject customData = null;
        // Reset on every call, so a plain MediaInfo does not inherit load data from an earlier
        // MediaInfoWithCustomData.
        customDataForLoad = null;
        // Only MediaInfoWithCustomData carries custom data; for any other MediaInfo, the metadata
        // is built with null custom data.
        if (mediaInfo instanceof MediaInfoWithCustomData) {
            customData = ((MediaInfoWithCustomData) mediaInfo).getCustomData();
            customDataForLoad = ((MediaInfoWithCustomData) mediaInfo).getCustomDataForLoad();
        }
        MediaMetadata metadata = new MediaMetadata(mediaInfo.getUrl(), mediaInfo.getMimeType(), mediaInfo.getTitle(),
                mediaInfo.getDescription(), images, customData);
        // The loader wraps the metadata and the caller's listener; it is handed to the result
        // callback at the end of the chain below.
        OrangeCastService$LaunchWebAppListener loader = new OrangeCastService$9(this, metadata, listener);
        launchingAppId = receiverAppId;
        // checkRunning wraps OrangeCastService$13 for the HTTP answer. $13 holds
        // OrangeCastService$10, which is built for receiverAppId with the result callback that
        // carries the loader.
        checkRunning(new OrangeCastService$13(this, new OrangeCastService$10(this, receiverAppId,
                new OrangeCastService$ApplicationConnectionResultCallback(this, loader))));
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        // A missing player and a player with no metadata both lead to the same error.
        MediaMetadata metadata = mMediaPlayer == null ? null : mMediaPlayer.getMetadata();
        if (metadata == null) {
            Util.postError(listener, new ServiceCommandError(0, "no media loaded", null));
            return;
        }
        List<ImageInfo> images = new ArrayList<>();
        for (String url : metadata.getImages())
            images.add(new ImageInfo(url));
        // contentId and contentType fill the url and mimeType slots of the MediaInfo.
        MediaInfoWithCustomData info = new MediaInfoWithCustomData(metadata.getContentId(), metadata.getContentType(),
                metadata.getTitle(), metadata.getDescription(), images);
        // Only the custom data that travels with the item is restored; customDataForLoad stays
        // null on the returned object.
        info.setCustomData(metadata.getCustomData());
        Util.postSuccess(listener, (MediaInfo) info);
    }

    public URLServiceSubscription subscribeMediaInfo(MediaInfoListener listener) {
        // subscribe only records the subscription with its target name; nothing is sent to the
        // device here.
        return subscribe("info", listener);
    }

    public URLServiceSubscription subscribePlayState(PlayStateListener listener) {
        return subscribe("PlayState", listener);
    }

    public URLServiceSubscription subscribeVolume(VolumeListener listener) {
        return subscribe("volume", listener);
    }

    private URLServiceSubscription subscribe(String target, ResponseListener listener) {
        URLServiceSubscription subscription = new URLServiceSubscription(target, listener);
        subscriptions.add(subscription);
        return subscription;
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        runCommand(new OrangeCastService$3(this, listener));
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        runCommand(new OrangeCastService$4(this, listener));
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        runCommand(new OrangeCastService$5(this, listener));
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        // The position is captured in OrangeCastService$6 at call time, so a queued seek keeps the
        // position that was asked for.
        runCommand(new OrangeCastService$6(this, position, listener));
    }

    @Override
    public void getPosition(PositionListener listener) {
        // Unlike play or seek, this reads the local session directly and is never queued.
        if (mMediaPlayer == null)
            Util.postError(listener, new ServiceCommandError(0, "no media player", null));
        else
            Util.postSuccess(listener, (Object) mMediaPlayer.getPosition());
    }

    @Override
    public void getDuration(PositionListener listener) {
        if (mMediaPlayer == null)
            Util.postError(listener, new ServiceCommandError(0, "no media player", null));
        else
            Util.postSuccess(listener, (Object) mMediaPlayer.getDuration());
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        // Reads the current volume first; OrangeCastService$17 receives it together with the
        // caller's listener.
        getVolume(new OrangeCastService$17(this, listener));
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        getVolume(new OrangeCastService$18(this, listener));
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        runCommand(new OrangeCastService$19(this, volume, listener));
    }

    @Override
    public void getVolume(VolumeListener listener) {
        // The status volume is a double narrowed to float and cached in currentVolumeLevel.
        if (mMediaPlayer != null)
            currentVolumeLevel = (float) mMediaPlayer.getStatus().getVolume();
        Util.postSuccess(listener, currentVolumeLevel);
    }

    /** Mutes or unmutes; nothing is sent when the player is already in that state. */
    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        // For example, setMute(true) while the status already reports muted posts success at once.
        // With no player, the request always goes through runCommand.
        if (mMediaPlayer != null && mMediaPlayer.getStatus().isMuted() == isMute)
            Util.postSuccess(listener, null);
        else
            runCommand(new OrangeCastService$20(this, isMute, listener));
    }

    void onVolumeChanged() {
        runCommand(new OrangeCastService$21(this));
    }

    /**
     * The track commands, named by the command's HTTP method: getTracks (answered by the next
     * status or metadata update), getSelectedTracks ({audioTracksCount, audioLanguage}),
     * toggleTracks ({"VOSTFR": Boolean} gives the tracks to select) and changeTracks (a map of
     * track ids to make active).
     */
    @Override
    public void sendCommand(ServiceCommand command) {
        String method = command.getHttpMethod();
        ResponseListener listener = command.getResponseListener();
        // Any other method goes to DeviceService unchanged; the four track methods all need a
        // media session.
        if (!"getTracks".equals(method) && !"getSelectedTracks".equals(method) && !"toggleTracks".equals(method)
                && !"changeTracks".equals(method)) {
            super.sendCommand(command);
        } else if (mMediaPlayer == null) {
            Util.postError(listener, new ServiceCommandError(0, "no media player", null));
        } else if ("getTracks".equals(method)) {
            // The command is keyed by currentAppId; HashMap accepts a null key, and a later
            // getTracks for the same app replaces this one.
            mActiveCommands.put(currentAppId, command);
            runCommand(new TracksRequest());
        } else if ("getSelectedTracks".equals(method)) {
            // Answered at once from local state, with no request to the device.
            Util.postSuccess(listener, selectedTracks());
        } else if ("toggleTracks".equals(method)) {
            // The payload must be a Map. Only Boolean.TRUE selects VOSTFR, so a missing key,
            // false, or the string "true" all pick French audio.
            Object vostfr = ((Map) command.getPayload()).get("VOSTFR");
            Util.postSuccess(listener, tracksToSelect(Boolean.TRUE.equals(vostfr)));
        } else {
            Map tracksIndex = (Map) command.getPayload();
            // The array size equals the map size, and only the map's values are sent.
            long[] trackIds = new long[tracksIndex.size()];
            int i = 0;
            // Each value must be a Number, or the cast throws. For example, a map holding 2 and 5
            // gives [2, 5] in the map's own iteration order.
            for (Object id : tracksIndex.values())
                trackIds[i++] = ((Number) id).longValue();
            runCommand(new TracksChange(command, tracksIndex, trackIds));
        }
    }

    /** Asks the player for its status; the update that follows answers the pending getTracks. */
    class TracksRequest implements OrangeCastService$ConnectionListener {
        @Override
        public void onConnected() {
            // Runs only once runCommand has a link; the result of the status request goes to
            // OrangeCastService$22.
            mMediaPlayer.requestStatus(mApiClient).setResultCallback(new OrangeCastService$22(OrangeCastService.this));
        }
    }

    /**
     * Activates the given track ids once linked; OrangeCastService$23 receives the result along
     * with the original command and payload.
     */
    class TracksChange implements OrangeCastService$ConnectionListener {
        private final ServiceCommand command;
        private final Map tracksIndex;
        private final long[] trackIds;

        TracksChange(ServiceCommand command, Map tracksIndex, long[] trackIds) {
            this.command = command;
            this.tracksIndex = tracksIndex;
            this.trackIds = trackIds;
        }

        @Override
        public void onConnected() {
            mMediaPlayer.setActiveTracks(mApiClient, trackIds).setResultCallback(
                    new OrangeCastService$23(OrangeCastService.this, command, tracksIndex));
        }
    }

    /**
     * Never returns null: missing metadata or a missing track list both give a new empty list. The
     * caller must ensure mMediaPlayer is non-null, and sendCommand checks this before any track
     * work.
     */
    private List<MediaTrack> currentTracks() {
        MediaMetadata metadata = mMediaPlayer.getMetadata();
        List<MediaTrack> tracks = metadata == null ? null : metadata.getMediaTracks();
        return tracks == null ? new ArrayList<MediaTrack>() : tracks;
    }

    /** The number of audio tracks and the language of the active one ("und" when none is). */
    private Map<String, Object> selectedTracks() {
        Map<String, Object> selected = new HashMap<>();
        List<MediaTrack> tracks = currentTracks();
        // With no tracks, the map comes back empty, without the two keys.
        if (tracks.isEmpty())
            return selected;
        int audioTracksCount = 0;
        String audioLanguage = "und";
        // For example, audio tracks 1 (fre) and 2 (eng) with active ids [2, 7] give a count of 2
        // and language eng. If no active id matches an audio track, the language stays und.
        long[] active = mMediaPlayer.getStatus().getActiveTrackIds();
        for (MediaTrack track : tracks) {
            if (!MediaTrack.TYPE_AUDIO.equals(track.getType()))
                continue;
            audioTracksCount++;
            // When several active ids match audio tracks, the last matching track in list order
            // sets the language.
            for (long id : active) {
                if (id == track.getId())
                    audioLanguage = track.getLanguage();
            }
        }
        selected.put("audioTracksCount", audioTracksCount);
        selected.put("audioLanguage", audioLanguage);
        return selected;
    }

    /**
     * VOSTFR: an audio track not in French ("fre") and the French text track; otherwise the French
     * audio track and no text. A kind with no matching track is left out.
     */
    private Map<String, Long> tracksToSelect(boolean vostfr) {
        Map<String, Long> select = new HashMap<>();
        for (MediaTrack track : currentTracks()) {
            // The language is compared exactly with "fre"; any other code counts as not French.
            boolean french = "fre".equals(track.getLanguage());
            // french != vostfr picks non-French audio for VOSTFR and French audio otherwise;
            // containsKey keeps the first match in list order.
            if (MediaTrack.TYPE_AUDIO.equals(track.getType()) && french != vostfr && !select.containsKey("audio"))
                select.put("audio", track.getId());
            else if (vostfr && MediaTrack.TYPE_TEXT.equals(track.getType()) && french && !select.containsKey("text"))
                select.put("text", track.getId());
        }
        // For example, with audio fre id 1, audio eng id 2 and text fre id 3, VOSTFR gives audio 2
        // and text 3, and the other choice gives audio 1 only.
        return select;
    }
}

/*
 * Keeps one process-wide cast manager that connects the app to dongles found on the local network
 * and controls media playing on them. DongleRouteProvider turns the cast library's routes into
 * support-library media routes, and each carries its address in the "address" extra. When a route
 * is selected, RouterCallback asks a(RouteInfo) for that address's cached device and service, then
 * connects; onConnectionSuccess launches the receiver app, and playback calls need a live
 * connection checked by checkConnectivity. Service events flow to the consumer set and refresh
 * every registered mini controller. The shared state is the current device, service and remote
 * media info.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.CustomMediaRouteActionProvider;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.MediaInfoWithCustomData;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.OrangeCastService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.b.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.orange.labs.cast.CastDevice;
import com.orange.labs.cast.CastMediaSession;
import com.orange.labs.cast.common.mediarouter.routing.MediaRoute;
import com.orange.labs.cast.common.mediarouter.routing.MediaRouteSelectorBuilder;
import com.orange.labs.cast.common.mediarouter.routing.MediaRouter2;
import com.orange.labs.cast.common.mediarouter.routing.MediaRouterCallback;
import com.orange.vode.fr.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The cast manager: publishes the dongles found on the network as media routes, connects to the
 * selected one, starts media on it and relays its events to the registered consumers and mini
 * controllers. One per process, made by {@link #initialize}.
 */
public class VideoCastManager implements com.google.android.libraries.cast.companionlibrary.widgets.OnMiniControllerChangedListener,
        DeviceService.DeviceServiceListener, WebAppSession.WebAppSessionListener {
    /** The control category of the dongle routes. */
    public static final String CATEGORY_ORANGE_CAST = "com.orange.labs.cast.CATEGORY_ORANGE_CAST";
    /**
     * Player-state codes compared against CastMediaSession's getPlayerState(); J() lists the rest
     * of its range.
     */
    private static final int IDLE = 1;
    private static final int PLAYING = 2;

    /**
     * Set once by the synchronized initialize; getInstance reads it without locking.
     */
    private static VideoCastManager instance;

    private final Context context;
    private final String receiverAppId;
    private final Class<?> targetActivity;
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector selector;
    private final DongleRouteProvider provider;
    /**
     * Copy-on-write sets iterate over a snapshot, so a consumer or mini controller may register or
     * unregister during a callback loop without breaking it, and adding the same listener twice
     * keeps one entry.
     */
    private final Set<VideoCastConsumer> consumers = new CopyOnWriteArraySet<>();
    private final Set<MiniController> miniControllers = new CopyOnWriteArraySet<>();
    /**
     * One device per route address, made on first lookup and reused, so each cast service gets its
     * listeners subscribed only once.
     */
    private final Map<String, ConnectableDevice> devices = new HashMap<>();
    private final MediaRouter.Callback routerCallback = new RouterCallback();
    /**
     * Has no overrides; it is registered with the discovery flag only while a screen is shown,
     * which makes the router request discovery from DongleRouteProvider.
     */
    private final MediaRouter.Callback discoveryCallback = new MediaRouter.Callback() {
    };
    /**
     * device and service are replaced together in connect and are not cleared on disconnect, so a
     * non-null service does not mean a live link; h() also checks isConnected().
     */
    private ConnectableDevice device;
    private OrangeCastService service;
    /**
     * Set when media is started or reported by the dongle, cleared on disconnect or when the web
     * app session closes; mini controllers stay hidden while it is null.
     */
    private MediaInfo remoteMediaInfo;
    /**
     * Count of shown screens, kept by d() and e(); discovery runs while it is above zero.
     */
    private int visibleUi;

    private VideoCastManager(Context context, String receiverAppId, Class<?> targetActivity) {
        // The application context is kept so the singleton holds no activity.
        this.context = context.getApplicationContext();
        this.receiverAppId = receiverAppId;
        this.targetActivity = targetActivity;
        selector = new MediaRouteSelector.Builder().addControlCategory(CATEGORY_ORANGE_CAST).build();
        mediaRouter = MediaRouter.getInstance(this.context);
        provider = new DongleRouteProvider(this.context);
        // The provider is added before the permanent callback (flags 0) is registered, so route
        // selection is followed for the whole life of the process.
        mediaRouter.addProvider(provider);
        mediaRouter.addCallback(selector, routerCallback, 0);
    }

    /**
     * Makes the cast manager of the app: the receiver app it plays media in, and the screen that
     * controls the cast.
     */
    public static synchronized VideoCastManager initialize(Context context, String receiverAppId, Class<?> targetActivity) {
        // Only the first call's arguments take effect; later calls return the existing manager
        // unchanged.
        if (instance == null)
            instance = new VideoCastManager(context, receiverAppId, targetActivity);
        return instance;
    }

    /** The cast manager, or null before {@link #initialize}. */
    public static VideoCastManager getInstance() {
        return instance;
    }

    public void a(VideoCastConsumer consumer) {
        consumers.add(consumer);
    }

    public void b(VideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    public void a(MiniController miniController) {
        miniControllers.add(miniController);
        // The manager becomes the controller's click listener, and the controller is refreshed at
        // once, so it starts hidden unless media is already playing.
        miniController.a(this);
        updateMiniController(miniController);
    }

    public void b(MiniController miniController) {
        miniControllers.remove(miniController);
    }

    /** The menu item of the cast button, its route chooser limited to the dongles. */
    public MenuItem a(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        ActionProvider actionProvider = MenuItemCompat.getActionProvider(item);
        // Other action providers are left as they are; the item is returned either way.
        if (actionProvider instanceof CustomMediaRouteActionProvider)
            ((CustomMediaRouteActionProvider) actionProvider).setRouteSelector(selector);
        return item;
    }

    /** Steps the dongle's volume on the volume keys while connected; true when the key is used. */
    public boolean a(KeyEvent event, double volumeStep) {
        int code = event.getKeyCode();
        // Keys are passed on when no dongle is connected, so the phone's own volume changes as
        // usual.
        if (!h() || (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN))
            return false;
        // Both the down and up events are consumed while connected, but only the down event
        // changes the volume. Example: volume 0.5 and step 0.05 give 0.55 on up, 0.45 on down.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                c(code == KeyEvent.KEYCODE_VOLUME_UP ? volumeStep : -volumeStep);
            } catch (CastException | NoConnectionException | TransientNetworkDisconnectionException e) {
                // -1 stands in the status code where no service code exists.
                a(R.string.ccl_failed_perform_action, -1);
            }
        }
        return true;
    }

    /**
     * Plays the media on the connected dongle from a position (ms), then opens the cast controller
     * screen.
     */
    public void a(final Context callerContext, final MediaInfo media, final int position, final boolean autoplay) {
        if (service == null || !service.isConnected()) {
            a(R.string.ccl_failed_no_connection, -1);
            return;
        }
        // The start position goes into the load custom data as "startPoint", in a new JSON object
        // when the media has none yet.
        if (media instanceof MediaInfoWithCustomData) {
            MediaInfoWithCustomData withData = (MediaInfoWithCustomData) media;
            JSONObject load = withData.getCustomDataForLoad() == null ? new JSONObject() : withData.getCustomDataForLoad();
            try {
                load.put("startPoint", position);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            withData.setCustomDataForLoad(load);
        }
        // Stored before the launch result, so mini controllers can show it once the dongle reports
        // play state.
        remoteMediaInfo = media;
        // The callbacks use the service that launched the media, even if another dongle is
        // connected before they run.
        final OrangeCastService launching = service;
        service.playMedia(media, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject launched) {
                WebAppSession session = launching.getWebAppSession(launched.launchSession.getAppId());
                // The session may be null; consumers are still told it opened, with that null
                // session.
                if (session != null)
                    session.setWebAppSessionListener(VideoCastManager.this);
                for (VideoCastConsumer consumer : consumers)
                    consumer.a(session, WebAppSession.WebAppStatus.Open);
                startController(callerContext, media, position, autoplay);
            }

            @Override
            public void onError(ServiceCommandError error) {
                a(R.string.ccl_failed_perform_action, error.getCode());
            }
        });
    }

    private void startController(Context callerContext, MediaInfo media, int position, boolean autoplay) {
        // With no controller screen given, starting media shows nothing on the phone.
        if (targetActivity == null)
            return;
        Bundle mediaBundle = new Bundle();
        mediaBundle.putString("title", media.getTitle());
        mediaBundle.putString("description", media.getDescription());
        mediaBundle.putString("url", media.getUrl());
        Intent intent = new Intent(callerContext, targetActivity);
        intent.putExtra("media", mediaBundle);
        intent.putExtra("startPoint", position);
        intent.putExtra("shouldStart", autoplay);
        // Android requires a new task when an activity is started from a context that is not an
        // activity.
        if (!(callerContext instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callerContext.startActivity(intent);
    }

    /** The device of a dongle route, with its cast service; null for any other route. */
    public ConnectableDevice a(MediaRouter.RouteInfo route) {
        // Only routes published by DongleRouteProvider carry the "address" extra; others yield
        // null here and are ignored by the callers.
        String address = route.getExtras() == null ? null : route.getExtras().getString("address");
        CastDevice castDevice = address == null ? null : CastDevice.getDevice(address);
        if (castDevice == null)
            return null;
        ConnectableDevice known = devices.get(address);
        // The first lookup builds the device with its one cast service and subscribes the
        // manager's listeners for play state, media info and volume; later lookups return the same
        // objects.
        if (known == null) {
            known = new ConnectableDevice(castDevice.getDeviceId(), castDevice.getFriendlyName(),
                    castDevice.getModelName(), castDevice.getModelNumber());
            OrangeCastService castService = new OrangeCastService(castDevice, receiverAppId);
            castService.setListener(this);
            castService.subscribePlayState(new PlayStateConsumer());
            castService.subscribeMediaInfo(new MediaInfoConsumer());
            castService.subscribeVolume(new VolumeConsumer());
            known.addService(castService);
            devices.put(address, known);
        }
        return known;
    }

    public void a(MediaControl.PositionListener listener) throws TransientNetworkDisconnectionException, NoConnectionException {
        // Throws when no dongle is connected or its API client is down; otherwise the listener
        // gets the position asynchronously.
        checkConnectivity();
        service.getPosition(listener);
    }

    /** The connected device, or null. */
    public ConnectableDevice c() {
        return h() ? device : null;
    }

    /** Changes the dongle's volume by a step, within 0 to 1. */
    public void c(double delta) throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        // player() throws when not connected or when no media session exists.
        CastMediaSession player = player();
        // The result is clamped to 0..1. Example: 0.95 + 0.1 gives 1.0, and 0.02 - 0.05 gives 0.
        double volume = Math.max(0, Math.min(1, player.getStatus().getVolume() + delta));
        service.setVolume((float) volume, null);
    }

    /** A screen of the app is shown: dongles are looked for while one is. */
    public void d() {
        // Only the first shown screen registers the discovery callback; later ones just raise the
        // count.
        if (visibleUi++ == 0)
            mediaRouter.addCallback(selector, discoveryCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /** A screen of the app is hidden. */
    public void e() {
        // The guard keeps the count from going below zero on extra calls. Example: two shown
        // screens count 2; hiding one leaves 1 and discovery goes on; hiding the second reaches 0
        // and stops it.
        if (visibleUi > 0 && --visibleUi == 0)
            mediaRouter.removeCallback(discoveryCallback);
    }

    /** Connects again to the selected dongle route when its link is gone. */
    public void p() {
        MediaRouter.RouteInfo selected = mediaRouter.getSelectedRoute();
        // The default route is the phone itself, so nothing is done there or when already
        // connected.
        if (!selected.isDefault() && !h()) {
            ConnectableDevice selectedDevice = a(selected);
            if (selectedDevice != null)
                connect(selectedDevice);
        }
    }

    public boolean h() {
        return service != null && service.isConnected();
    }

    public boolean isConnected() {
        return h();
    }

    /** The name of the connected device, or null. */
    public String k() {
        // device is set together with service in connect, so it is non-null whenever h() is true.
        return h() ? device.getFriendlyName() : null;
    }

    /** The media playing on the dongle. */
    public MediaInfo E() throws TransientNetworkDisconnectionException, NoConnectionException {
        // Throws when not connected; may still return null when no media is known.
        checkConnectivity();
        return remoteMediaInfo;
    }

    /** Asks the dongle for its media status again. */
    public void F() throws TransientNetworkDisconnectionException, NoConnectionException, CastException {
        player().requestStatus(service.getApiClient());
    }

    /** Stops the media on the dongle. */
    public void G() throws TransientNetworkDisconnectionException, NoConnectionException, CastException {
        // Called only for its checks: it throws when there is no connection or no media session.
        player();
        service.stop(null);
    }

    /** The dongle's player state (1 idle, 2 playing, 3 paused, 4 buffering). */
    public int J() {
        // No connection check here: any missing service or player reads as idle (1).
        CastMediaSession player = service == null ? null : service.getRemoteMediaPlayer();
        return player == null ? IDLE : player.getStatus().getPlayerState();
    }

    /** Stops casting: goes back to the phone's route and leaves the dongle. */
    public void j() {
        disconnectDevice();
        // Unselecting may also fire RouterCallback.onRouteUnselected, which runs disconnectDevice
        // again.
        mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    /** Moves the dongle's media to a position in ms. */
    public void j(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        // The null listener means the seek result is not reported.
        service.seek(position, null);
    }

    /** The highest volume. */
    public double P() {
        // Matches the upper bound that c(double) clamps to.
        return 1.0;
    }

    /** Opens the cast controller screen (mini controller click). */
    @Override
    public void a(Context callerContext) throws NoConnectionException, TransientNetworkDisconnectionException {
        checkConnectivity();
        // Opens the controller at position 0 without autoplay; with no known media nothing opens,
        // though a missing connection still throws.
        if (remoteMediaInfo != null)
            startController(callerContext, remoteMediaInfo, 0, false);
    }

    /** Plays or pauses the dongle's media (mini controller button). */
    @Override
    public void a(View view) throws NoConnectionException, TransientNetworkDisconnectionException {
        checkConnectivity();
        // Pauses only in state 2; idle, paused and buffering states all get play.
        if (J() == PLAYING)
            service.pause(null);
        else
            service.play(null);
    }

    /** Tells the consumers that an action failed. */
    @Override
    public void a(int resId, int statusCode) {
        // Each consumer receives the message resource and status code.
        for (VideoCastConsumer consumer : consumers)
            consumer.a(resId, statusCode);
    }

    private void checkConnectivity() throws NoConnectionException, TransientNetworkDisconnectionException {
        // Two tiers: no connected service at all is a NoConnectionException; a connected service
        // whose API client is missing or down is treated as a transient network loss.
        if (!h())
            throw new NoConnectionException();
        if (service.getApiClient() == null || !service.getApiClient().isConnected())
            throw new TransientNetworkDisconnectionException();
    }

    private CastMediaSession player() throws NoConnectionException, TransientNetworkDisconnectionException {
        checkConnectivity();
        CastMediaSession player = service.getRemoteMediaPlayer();
        // A connected dongle without a media session is a CastException, distinct from the two
        // connection errors.
        if (player == null)
            throw new CastException("no media on the cast device");
        return player;
    }

    private void connect(ConnectableDevice selected) {
        // Reselecting the device that is already connected keeps its link instead of reconnecting.
        if (selected == device && h())
            return;
        disconnectDevice();
        device = selected;
        // The service comes from the device built in a(RouteInfo), which added an
        // OrangeCastService to it.
        service = (OrangeCastService) selected.getServiceByName(OrangeCastService.ID);
        // The connection is asynchronous; onConnectionSuccess or onConnectionFailure follows.
        service.connect();
    }

    private void disconnectDevice() {
        // Disconnects only a live service; the fields keep the old device and service.
        if (service != null && service.isConnected())
            service.disconnect();
        remoteMediaInfo = null;
        // With remoteMediaInfo null, every mini controller is hidden.
        updateMiniControllers();
    }

    /** The dongle is connected: the receiver app is launched on it (joined when it runs). */
    @Override
    public void onConnectionSuccess(DeviceService connected) {
        // Consumers hear of the connection before the receiver app is launched.
        for (VideoCastConsumer consumer : consumers)
            consumer.b(device);
        updateMiniControllers();
        service.launchWebApp(receiverAppId, false, new ReceiverLaunch());
    }

    /** Tells the consumers that the receiver app is open, or that it could not be launched. */
    class ReceiverLaunch implements WebAppSession.LaunchListener {
        @Override
        public void onSuccess(WebAppSession session) {
            // Registering the manager on the session brings its close event to
            // onWebAppSessionDisconnect.
            session.setWebAppSessionListener(VideoCastManager.this);
            for (VideoCastConsumer consumer : consumers)
                consumer.a(session, WebAppSession.WebAppStatus.Open);
        }

        @Override
        public void onError(ServiceCommandError error) {
            a(R.string.ccl_failed_perform_action, error.getCode());
        }
    }

    @Override
    public void onConnectionFailure(DeviceService failed, Error error) {
        // Errors of another type are wrapped by their message, so consumers always get a
        // ServiceCommandError; the error must not be null, since its message is read.
        ServiceCommandError commandError = error instanceof ServiceCommandError ? (ServiceCommandError) error
                : new ServiceCommandError(error.getMessage());
        for (VideoCastConsumer consumer : consumers)
            consumer.a(commandError);
    }

    @Override
    public void onDisconnect(DeviceService disconnected, Error error) {
        for (VideoCastConsumer consumer : consumers)
            consumer.a();
        // The service is no longer connected, so the refresh hides every mini controller.
        updateMiniControllers();
    }

    @Override
    public void onWebAppSessionDisconnect(WebAppSession webAppSession) {
        // Cleared before the consumers are told, so they read no stale media through E().
        remoteMediaInfo = null;
        for (VideoCastConsumer consumer : consumers)
            consumer.a(webAppSession);
        updateMiniControllers();
    }

    private void updateMiniControllers() {
        for (MiniController miniController : miniControllers)
            updateMiniController(miniController);
    }

    private void updateMiniController(MiniController miniController) {
        CastMediaSession player = service == null || !service.isConnected() ? null : service.getRemoteMediaPlayer();
        // Hidden when there is no connected service, no media session, no known media, or the
        // player is idle (1).
        if (player == null || remoteMediaInfo == null || player.getStatus().getPlayerState() == IDLE) {
            miniController.setVisibility(View.GONE);
            return;
        }
        miniController.setVisibility(View.VISIBLE);
        miniController.a(remoteMediaInfo.getTitle());
        miniController.b(remoteMediaInfo.getDescription());
        List<ImageInfo> images = remoteMediaInfo.getImages();
        // Only the first image with a URL is shown.
        if (images != null && !images.isEmpty() && images.get(0).getUrl() != null)
            miniController.a(android.net.Uri.parse(images.get(0).getUrl()));
        miniController.a(player.getStatus().getPlayerState() == PLAYING);
        // Position and duration are truncated to int for the controller.
        miniController.a((int) player.getPosition(), (int) player.getDuration());
    }

    class PlayStateConsumer implements MediaControl.PlayStateListener {
        @Override
        public void onSuccess(MediaControl.PlayStateStatus state) {
            for (VideoCastConsumer consumer : consumers)
                consumer.e();
            updateMiniControllers();
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    }

    class MediaInfoConsumer implements MediaPlayer.MediaInfoListener {
        @Override
        public void onSuccess(MediaInfo info) {
            // The dongle's own media info replaces what was sent with playMedia.
            remoteMediaInfo = info;
            for (VideoCastConsumer consumer : consumers)
                consumer.d();
            updateMiniControllers();
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    }

    class VolumeConsumer implements VolumeControl.VolumeListener {
        @Override
        public void onSuccess(Float volume) {
            CastMediaSession player = service == null ? null : service.getRemoteMediaPlayer();
            // Mute comes from the player status, not from this event; with no player it is false.
            boolean muted = player != null && player.getStatus().isMuted();
            for (VideoCastConsumer consumer : consumers)
                consumer.a(volume.doubleValue(), muted);
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    }

    /** Connects to a dongle route once it is selected, and leaves it once it is not. */
    class RouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            for (VideoCastConsumer consumer : consumers) {
                consumer.a(route);
                consumer.a(true);
            }
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            // Selections of routes without a dongle address are ignored here.
            ConnectableDevice selected = a(route);
            if (selected != null) {
                for (VideoCastConsumer consumer : consumers)
                    consumer.a(selected);
                connect(selected);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            // Any unselected route leaves the current dongle.
            disconnectDevice();
        }
    }

    /** Publishes the dongles that the cast library's router finds as media routes. */
    static class DongleRouteProvider extends MediaRouteProvider {
        private final MediaRouter2 router2;
        /**
         * Tracks whether the found callback is registered, so it is added once and removed once.
         */
        private boolean discovering;
        private final MediaRouterCallback found = new MediaRouterCallback() {
            // Every add, remove or change republishes the whole route list.
            @Override
            public void onRouteAdded(MediaRouter2 router, MediaRoute route) {
                publish();
            }

            @Override
            public void onRouteRemoved(MediaRouter2 router, MediaRoute route) {
                publish();
            }

            @Override
            public void onRouteChanged(MediaRouter2 router, MediaRoute route) {
                publish();
            }
        };

        DongleRouteProvider(Context context) {
            super(context);
            router2 = MediaRouter2.getInstance(context);
        }

        @Override
        public void onDiscoveryRequestChanged(boolean discover) {
            // Repeated requests with the same value change nothing, since only a switch of state
            // adds or removes the callback.
            if (discover && !discovering)
                router2.addCallback(new MediaRouteSelectorBuilder().addCategory(CATEGORY_ORANGE_CAST).build(), found, 1000);
            else if (!discover && discovering)
                router2.removeCallback(found);
            discovering = discover;
        }

        private void publish() {
            MediaRouteProviderDescriptor.Builder descriptor = new MediaRouteProviderDescriptor.Builder();
            // The descriptor is rebuilt from all current routes, so setDescriptor drops dongles
            // that have gone.
            for (Object known : router2.getRoutes()) {
                MediaRoute route = (MediaRoute) known;
                // The cast library's default route is skipped; the phone has its own route in
                // MediaRouter.
                if (route.isDefaultRoute())
                    continue;
                Bundle extras = new Bundle();
                // The route id serves as both the descriptor id and the "address" extra that
                // a(RouteInfo) reads back.
                extras.putString("address", route.getId());
                descriptor.addRoute(new MediaRouteDescriptor.Builder(route.getId(), route.getName())
                        .setExtras(extras).addControlCategory(CATEGORY_ORANGE_CAST).build());
            }
            setDescriptor(descriptor.build());
        }
    }
}

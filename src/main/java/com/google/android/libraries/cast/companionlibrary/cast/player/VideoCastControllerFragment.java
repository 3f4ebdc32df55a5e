/*
 * Mirrors the cast's state onto the hosting screen. On resume it registers its Consumer with the
 * cast manager, redraws the title, state and media at once, and starts a task that reposts itself
 * to poll position and duration each second; on pause it stops both. The screen is the attached
 * activity and is null after detach, so every update checks it first. Cast events reaching the
 * Consumer go through the same updateState and updateMedia paths, which share imageUrl so an
 * unchanged image is not fetched twice.
 */
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/**
 * Headless fragment that keeps the cast controller screen ({@link VideoCastController}) in step with the cast:
 * player state, progress (each second), title, image and volume. It survives the screen's
 * recreation.
 */
public class VideoCastControllerFragment extends Fragment implements OnVideoCastControllerListener {
    private static final long PROGRESS_MS = 1000;
    /**
     * Player state codes as VideoCastController.a(int) takes them; updateState also uses 3
     * (paused) directly.
     */
    private static final int PLAYING = 2;
    private static final int BUFFERING = 4;

    /**
     * Bound to the main looper, so the progress task and its reposts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Consumer consumer = new Consumer();
    /**
     * Updates the progress, then reposts itself every PROGRESS_MS until onPause removes it;
     * without that removal it would keep polling after the screen is gone.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, PROGRESS_MS);
        }
    };
    private VideoCastController screen;
    /**
     * URL of the last image fetched; updateMedia skips the fetch while the first image's URL still
     * matches it.
     */
    private String imageUrl;

    /** A fragment for the screen's extras: "media" holds the title. */
    public static VideoCastControllerFragment a(Bundle extras) {
        VideoCastControllerFragment fragment = new VideoCastControllerFragment();
        Bundle arguments = new Bundle();
        // Extras are nested under "extras" so a() can read them back from getArguments after the
        // screen is recreated.
        arguments.putBundle("extras", extras);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation; onAttach then binds it to the new
        // activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoCastController, or this cast throws
        // ClassCastException.
        screen = (VideoCastController) context;
    }

    @Override
    public void onDetach() {
        screen = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoCastManager manager = VideoCastManager.getInstance();
        if (manager != null)
            manager.a(consumer);
        a();
        // post rather than postDelayed, so the first progress update comes right away.
        handler.post(progress);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(progress);
        VideoCastManager manager = VideoCastManager.getInstance();
        if (manager != null)
            manager.b(consumer);
        super.onPause();
    }

    @Override
    public void a() {
        if (screen == null)
            return;
        VideoCastManager manager = VideoCastManager.getInstance();
        // Without a manager, or when h() returns false, the screen is told nothing is cast and
        // nothing else is drawn.
        if (manager == null || !manager.h()) {
            screen.a();
            return;
        }
        // Any missing level of the bundles just skips the title.
        Bundle extras = getArguments() == null ? null : getArguments().getBundle("extras");
        Bundle media = extras == null ? null : extras.getBundle("media");
        if (media != null)
            screen.a(media.getString("title"));
        updateState();
        updateMedia();
    }

    private void updateState() {
        VideoCastManager manager = VideoCastManager.getInstance();
        if (screen == null || manager == null)
            return;
        int state = manager.J();
        screen.a(state);
        // Controls show only for 2 (playing) or 3 (paused), the wheel only for 4 (buffering);
        // state 1, for example, hides both.
        screen.a(state == PLAYING || state == 3);
        screen.b(state == BUFFERING);
    }

    private void updateMedia() {
        VideoCastManager manager = VideoCastManager.getInstance();
        MediaInfo media;
        try {
            // Any exception from the fetch counts as no media.
            media = manager.E();
        } catch (Exception e) {
            media = null;
        }
        if (screen == null)
            return;
        // Track button 3 (invisible) with no media, 1 (visible, enabled) otherwise; this is set
        // even when the media has no image.
        screen.c(media == null ? 3 : 1);
        if (media == null || media.getImages() == null || media.getImages().isEmpty())
            return;
        ImageInfo image = media.getImages().get(0);
        // Only the first image is used; a null URL or the one already fetched ends here, so
        // repeated media events do not refetch.
        if (image.getUrl() == null || image.getUrl().equals(imageUrl))
            return;
        // Recorded before the fetch ends, so another call during the fetch does not start a second
        // one.
        imageUrl = image.getUrl();
        new com.google.android.libraries.cast.companionlibrary.a.FetchBitmapTask() {
            @Override
            protected void onPostExecute(Object bitmap) {
                // The screen may have detached while the fetch ran; a null bitmap leaves the old
                // image.
                if (screen != null && bitmap != null)
                    screen.a((Bitmap) bitmap);
            }
        }.execute(Uri.parse(imageUrl));
    }

    private void updateProgress() {
        VideoCastManager manager = VideoCastManager.getInstance();
        ConnectableDevice device = manager == null ? null : manager.c();
        String names = device == null ? null : device.getConnectedServiceNames();
        DeviceService service = null;
        // The first name that yields a service wins, in list order; names are trimmed, so "A, B"
        // looks up "A" and then, only if that gives null, "B".
        for (String name : names == null ? new String[0] : names.split(","))
            if (service == null)
                service = device.getServiceByName(name.trim());
        // Without a MediaControl service this tick shows nothing; the task still reposts itself.
        if (!(service instanceof MediaControl))
            return;
        final MediaControl control = (MediaControl) service;
        control.getPosition(new MediaControl.PositionListener() {
            @Override
            public void onSuccess(final Long position) {
                // Duration is asked only once position arrives, so the screen gets both together;
                // an error in either call leaves the display as it was.
                control.getDuration(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Long duration) {
                        if (screen != null)
                            screen.a(position.intValue(), duration.intValue());
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
    }

    /** Cast events that change the screen. */
    class Consumer extends com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumerImpl {
        @Override
        public void a() {
            // Both of these events tell the screen nothing is cast.
            if (screen != null)
                screen.a();
        }

        @Override
        public void a(WebAppSession closed) {
            if (screen != null)
                screen.a();
        }

        @Override
        public void a(double volume, boolean muted) {
            // Volume is scaled from 0-1 to 0-100; for example 0.456 gives round(45.6) = 46. The
            // muted flag is not shown.
            if (screen != null)
                screen.b((int) Math.round(volume * 100));
        }

        @Override
        public void d() {
            updateMedia();
        }

        @Override
        public void e() {
            updateState();
        }
    }
}

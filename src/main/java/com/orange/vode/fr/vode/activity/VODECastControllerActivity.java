/*
 * Drives a playback screen for media on a remote device through the companion library's
 * VideoCastManager. For audio and subtitle tracks, it sends ServiceCommand requests named
 * getTracks, getSelectedTracks, changeTracks and toggleTracks to the first DeviceService that
 * getConnectedService finds. onCreate binds the views, stores castManager.P() as maxVolume and
 * creates a CastControllerHandler. It also attaches a VideoCastControllerFragment under the tag
 * "task", reusing one that is already present, and finishes at once when the intent has no extras.
 * The overridden a, b, c and d methods update the status text, seek bar, spinner, cover art, title
 * and caption button. onResume either requests tracks or posts message 10 to the handler.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.CustomMediaRouteActionProvider;
import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.app.CustomMediaRouteDialogFactory;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.toolbox.Logger;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommand;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerFragment;
import com.google.android.libraries.cast.companionlibrary.cast.tracks.ui.TracksChooserDialog;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity used to control the media played on a cast device.
 */
public class VODECastControllerActivity extends AppCompatActivity
        implements com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastController {

    static final String TAG = com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(VODECastControllerActivity.class);

    /**
     * Created in onCreate; a() posts message 10 on it and states 2, 3 and 4 of a(int) remove that
     * message, so it has to exist before those callbacks arrive.
     */
    private Handler handler;

    /**
     * Set in onCreate to the fragment found or created under the tag "task"; stays null when the
     * intent has no extras.
     */
    com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener castFragment;
    private ImageButton playPauseButton;
    private TextView liveText;
    TextView startText;
    private TextView endText;
    SeekBar seekBar;
    private TextView statusText;
    private ProgressBar progressBar;
    private View controllers;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable stopDrawable;
    private View pageView;
    private Toolbar toolbar;
    com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager castManager;
    private com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumer castConsumer;
    /**
     * Read once in onCreate from castManager.P(). In custom cast mode each volume key-down steps
     * by a tenth of it, so a value of 1.0 gives steps of 0.1.
     */
    private double maxVolume;
    private int volumeLevel;
    /**
     * Starts at 2 and is replaced by each d(int) call.
     */
    private int ccState = 2;
    private ImageButton ccButton;
    private ImageButton stopButton;
    private ImageButton backwardButton;
    private View controlsContainer;

    /**
     * toggleVostfrTracks and applyTrackSelection send their requests only while this toggle
     * isShown().
     */
    ToggleButton langToggle;

    private MiniController miniController;

    /**
     * Limits getTracks to one request between resets; it is set back to false only in onCreate.
     */
    boolean tracksRequested;


    /**
     * Makes the toolbar the action bar with an up arrow, which onOptionsItemSelected handles as
     * android.R.id.home by finishing.
     */
    private void setupToolbar(String title) {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    private void bindViews() {
        pauseDrawable = getResources().getDrawable(R.drawable.cast_pause_selector);
        playDrawable = getResources().getDrawable(R.drawable.cast_play_selector);
        stopDrawable = getResources().getDrawable(R.drawable.cast_stop_selector);

        pageView = findViewById(R.id.pageview);

        playPauseButton = (ImageButton) findViewById(R.id.play_pause_toggle);
        liveText = (TextView) findViewById(R.id.live_text);
        startText = (TextView) findViewById(R.id.start_text);
        endText = (TextView) findViewById(R.id.end_text);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        statusText = (TextView) findViewById(R.id.textview2);
        progressBar = (ProgressBar) findViewById(R.id.progressbar1);
        controllers = findViewById(R.id.controllers);
        ccButton = (ImageButton) findViewById(R.id.cc);
        stopButton = (ImageButton) findViewById(R.id.stop);
        backwardButton = (ImageButton) findViewById(R.id.backward);
        controlsContainer = findViewById(R.id.playback_controls);
        miniController = (MiniController) findViewById(R.id.miniController1);
        langToggle = (ToggleButton) findViewById(R.id.lang);

        // State 2 of c(int) shows the caption button but disables it until a later call enables
        // it.
        c(2);
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        ccButton.setOnClickListener(new MediaFailureClickListener(this));
        stopButton.setOnClickListener(new NextItemClickListener(this));
        backwardButton.setOnClickListener(new PreviousItemClickListener(this));
        langToggle.setOnClickListener(new CastToggleClickListener(this));
    }

    /**
     * Removing any fragment tagged "dialog" first keeps a single track dialog. The transaction
     * goes on the back stack, so Back pops it. The two library exceptions propagate to the caller.
     */
    final void showTracksDialog() throws com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException,
            com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        TracksChooserDialog.a(castManager
                .E()).show(ft, "dialog");
    }

    /**
     * Requests the currently selected tracks from the connected service.
     */
    final void updateTracksButton() {
        // When castManager.h() is true and a service is found, getSelectedTracks is sent; both
        // branches set the toggle invisible.
        if (castManager.h() && getConnectedService() != null ) {
            langToggle.setVisibility(View.INVISIBLE);
            // The command name travels in the HTTP method field of the ServiceCommand, and
            // SelectedTracksListener gets the reply.
            ServiceCommand callback = new ServiceCommand(getConnectedService(), null, null, new SelectedTracksListener(this));
            callback.setHttpMethod("getSelectedTracks");
            callback.send();
        } else {
            langToggle.setVisibility(View.INVISIBLE);
        }
        langToggle.setEnabled(true);
    }

    /**
     * Returns null when castManager.c() is null or no service name is reported. Each name in the
     * string is looked up in turn and the first service found is returned.
     */
    private DeviceService getConnectedService() {
        if ( castManager.c() != null ) {
            String serviceName = castManager.c().getConnectedServiceNames();
            if (!TextUtils.isEmpty(serviceName)) {
                // For example, "A, B" splits into "A" and " B", and trimming gives "B", so a name
                // after a comma and a space still matches.
                for (String name : serviceName.split(",")) {
                    DeviceService service = castManager.c().getServiceByName(name.trim());
                    if (service != null) {
                        return service;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Posts message 10; a later a(int) with state 2, 3 or 4 removes it if it is still pending.
     */
    @Override
    public void a() {
        handler.sendEmptyMessage(10);
    }

    /**
     * Given a state, sets up the text for {@link TextView} and {@link ImageButton}, etc.
     */
    @Override
    public void a(int state) {
        com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(TAG, "setPlaybackStatus(): state = " + state);
        switch (state) {
        // State 0 shows the spinner and the play icon, with the waiting text formatted from
        // castManager.k().
        case 0:
            progressBar.setVisibility(View.VISIBLE);
            playPauseButton.setImageDrawable(playDrawable);
            statusText.setText(getString(R.string.ccl_waiting_for_device,
                    castManager.k()));
            Logger.debug(TAG, "unknown");
            break;
        case 1:
            progressBar.setVisibility(View.INVISIBLE);
            playPauseButton.setImageDrawable(playDrawable);
            statusText.setText(getString(R.string.ccl_stopping));
            Logger.debug(TAG, "idle");
            break;
        case 2:
            // States 2, 3 and 4 all cancel a pending message 10 before updating the views.
            handler.removeMessages(10);
            progressBar.setVisibility(View.INVISIBLE);
            // In states 2 and 3 the button shows the opposite action: pause while playing, play
            // while paused. State 4 keeps whatever icon was last set.
            playPauseButton.setImageDrawable(pauseDrawable);
            statusText.setText(getString(R.string.ccl_casting_to_device,
                    castManager.k()));
            controllers.setVisibility(View.VISIBLE);
            Logger.debug(TAG, "playing");
            break;
        case 3:
            handler.removeMessages(10);
            controllers.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            playPauseButton.setImageDrawable(playDrawable);
            statusText.setText(getString(R.string.ccl_pause));
            Logger.debug(TAG, "pause:"+getString(R.string.ccl_pause));
            break;
        case 4:
            handler.removeMessages(10);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.ccl_loading));
            Logger.debug(TAG, "buffering");
            break;
        // Any other value, such as 5, leaves the views unchanged.
        default:
            break;
        }
    }

    /**
     * Upon stream progress, updates the visual progress of the seekbar, and of the progress
     * strings.
     */
    @Override
    public void a(int progressMs, int durationMs) {
        seekBar.setProgress(progressMs);
        seekBar.setMax(durationMs);
        startText.setText(com.google.android.libraries.cast.companionlibrary.a.Utils.a(progressMs));
        endText.setText(com.google.android.libraries.cast.companionlibrary.a.Utils.a(durationMs));

        // The end test allows one second of slack. With durationMs at 60000, any progress of 59000
        // ms or more calls castManager.G(), again on every update inside that window. A duration
        // of 0 lets any progress pass.
        if (progressMs >= durationMs - 1000) {
            try {
                // the media ended, if we were playing a playlist, move to the
                // next item
                castManager.G();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException
                    | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException
                    | com.google.android.libraries.cast.companionlibrary.cast.b.CastException e) {
                // Failures are only logged; the seek bar and texts keep the values already set.
                com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(TAG,"Failed to move to the next item in the queue", e);
            }
        }
    }

    /**
     * Upon arrival of cover art from the receiver, inserts that in the respective {@link
     * android.widget.ImageView}.
     */
    @Override
    public void a(Bitmap bitmap) {
        // Null art is ignored, so the previous image stays.
        if (bitmap != null) {
            // pageView may be any View: an ImageView takes the bitmap directly, and anything else
            // gets it as a background drawable.
            if (pageView instanceof ImageView) {
                ImageView v = (ImageView) pageView;
                v.setImageBitmap(bitmap);
            } else {
                pageView
                        .setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    /**
     * Called from onCreate only when a new fragment is added, not when an existing one is reused.
     */
    public void onFragmentReady(com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener fragment) {

    }

    @Override
    public void a(String newTitle) {
        // toolbar is assigned in setupToolbar, so this relies on onCreate having gone through the
        // branch with extras.
        toolbar.setTitle(newTitle);
    }

    /**
     * Null trackData falls back to updateTracksButton. Non-null data becomes the changeTracks
     * payload only while the toggle is shown and a service exists; otherwise nothing is sent.
     */
    public void applyTrackSelection(Map trackData) {
        if (trackData != null) {
            if (langToggle.isShown() && getConnectedService() != null) {

                Logger.debug("changeTrackWithData: " + trackData);

                ServiceCommand callback = new ServiceCommand(getConnectedService(),
                        null, trackData, new ChangeTracksListener(this));
                callback.setHttpMethod("changeTracks");
                callback.send();
            }
        } else {
            updateTracksButton();
        }

    }

    @Override
    public void a(boolean visible) {
        controllers.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    public  void requestTracks()
    {
        try {
            // castManager.E() is evaluated before the flag is set, so if it throws, the flag stays
            // false and a later call can try again.
            if  ( getConnectedService() != null && !tracksRequested && castManager.E() != null) {

                Logger.debug("mCastManager.getRemoteMediaInformation():" + castManager.E());
                // The flag is raised before sending, so a repeated call, such as from a second
                // onResume, sends nothing more.
                tracksRequested = true;
                ServiceCommand callback = new ServiceCommand(getConnectedService(), null, null, new TracksResponseListener(this));
                callback.setHttpMethod("getTracks");
                callback.send();
            }
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void b(int level) {
        volumeLevel = level;
    }

    @Override
    public void b(int position, int duration) {
        // not displaying
    }

    @Override
    public void b(String applicationName) {
    }

    @Override
    public void b(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sends the toggle's selected state under the key "VOSTFR", for example {VOSTFR=true}, as the
     * toggleTracks payload. Nothing is sent while the toggle is hidden or no service is found.
     */
    public void toggleVostfrTracks() {
        if (langToggle.isShown() && getConnectedService() != null) {

            Map<String, Boolean> trackData = new HashMap<>();
            trackData.put("VOSTFR", langToggle.isSelected());
            ServiceCommand callback = new ServiceCommand(getConnectedService(),
                    null, trackData, new ToggleTracksListener(this));

            callback.setHttpMethod("toggleTracks");
            callback.send();

        }
    }

    /****************************************
     * Implementation of the interfaces used to communicate with the player
     ****************************************/
    @Override
    public void c(int status) {
        // 1 shows and enables the caption button, 2 shows it disabled, and 3 hides it; any other
        // value is only logged.
        switch (status) {
        case 1:
            ccButton.setVisibility(View.VISIBLE);
            ccButton.setEnabled(true);
            break;
        case 2:
            ccButton.setVisibility(View.VISIBLE);
            ccButton.setEnabled(false);
            break;
        case 3:
            ccButton.setVisibility(View.INVISIBLE);
            break;
        default :
            com.google.android.libraries.cast.companionlibrary.a.LogUtils.b(TAG, "setClosedCaptionState(): Invalid state requested: " + status);
            break;
        }
    }



    @Override
    public void d(int status) {
        // Only stores the status; the button's look is set separately by c(int).
        ccState = status;
    }

    /**
     * Uses the volume increase/decrease hardware keys to control the cast volume.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Outside custom cast mode, every key goes first to castManager.a(event, maxVolume) and
        // reaches the normal dispatch only when that returns false.
        if (!VODE.isCustomCastMode()) {
            if (castManager.a(event, maxVolume)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            // In custom cast mode, volume keys are taken over only when castManager.h() is true. A
            // key-down steps by maxVolume / 10, and key-up events fall through to the normal
            // dispatch.
            if (castManager.h()) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                castManager.c((float) maxVolume / 10);
                            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.CastException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
                                com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(TAG, "Failed to change volume", e);
                            }
                            // Marked handled even when the change failed, so the key-down is not
                            // passed on to super.dispatchKeyEvent.
                            handled = true;
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                castManager.c(-(float) maxVolume / 10);
                            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.CastException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException
                                    | com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
                                com.google.android.libraries.cast.companionlibrary.a.LogUtils.a(TAG, "Failed to change volume", e);
                            }
                            handled = true;
                        }
                        break;
                    }
                    default : {
                        break;
                    }
                }
            }
            if (!handled) {
                handled = super.dispatchKeyEvent(event);
            }
            return handled;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vode_cast_activity);
        // bindViews needs the layout that was just set.
        bindViews();


        castManager = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance();
        // maxVolume is read only here, while castManager is fetched again on each resume.
        maxVolume = castManager.P();

        handler = new CastControllerHandler(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            Bundle mediaWrapper = extras.getBundle("media");
            // The extras must hold a "media" bundle; without one, getString is called on null and
            // throws NullPointerException.
            setupToolbar(mediaWrapper.getString("title"));

            tracksRequested = false;
            FragmentManager fm = getSupportFragmentManager();
            VideoCastControllerFragment mediaAuthTaskFragment = (VideoCastControllerFragment) fm
                    .findFragmentByTag("task");
            // After the activity is recreated, the fragment manager may already hold the "task"
            // fragment. It is then reused and its a() is called instead of onFragmentReady.
            if (mediaAuthTaskFragment == null) {
                mediaAuthTaskFragment = VideoCastControllerFragment.a(extras);
                fm.beginTransaction().add(mediaAuthTaskFragment, "task")
                        .commit();
                this.castFragment = mediaAuthTaskFragment;
                onFragmentReady(castFragment);
            } else {
                this.castFragment = mediaAuthTaskFragment;
                castFragment.a();
            }
            // Created last, after the fragment is in place; onResume passes it to castManager.a
            // and onPause passes it to castManager.b.
            castConsumer = new CastControllerCallback(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.vode_cast_player_menu, menu);

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.menu_volume);
        if (mediaRouteMenuItem != null) {
            // The volume item is shown only outside custom cast mode.
            mediaRouteMenuItem.setVisible(!VODE.isCustomCastMode());
        }

        // Attach the MenuItem to the action provider
        MenuItem mediaItem = castManager.a(menu, R.id.media_route_menu_item);
        // The casts require the route menu item to use CustomMediaRouteActionProvider and
        // CustomMediaRouteButton; otherwise they throw ClassCastException.
        final CustomMediaRouteActionProvider provider = (CustomMediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaItem);
        CustomMediaRouteButton v = (CustomMediaRouteButton) mediaItem.getActionView();
        RouteChooserCallback callback = new RouteChooserCallback(this,v);
        // RouteChooserCallback gets this activity and the route button, and the provider builds
        // its route dialogs through the factory that wraps it.
        provider.setDialogFactory(new CustomMediaRouteDialogFactory(callback));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_volume:
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // ADJUST_SAME with FLAG_SHOW_UI leaves the level unchanged and only shows the
                    // system volume panel.
                    audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
                break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        castManager.e();
        castManager.b(castConsumer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is fetched again and null-checked here, unlike in onCreate.
        castManager = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance();
        if (castManager != null) {
            castManager.a(castConsumer);
            castManager.d();

            // When castManager.h() is true, tracks are requested, which sends at most once until
            // onCreate resets tracksRequested; otherwise a() posts message 10.
            if (castManager.h()) {
                requestTracks();
            } else {
                a();
            }
        }
    }
}

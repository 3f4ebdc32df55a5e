/*
 * Plays a video stream full-screen through HSSPlayer, with touch and key controls, audio/subtitle
 * selection, an age-rating overlay and playback position reporting. Once the surface is created,
 * startPlayer runs from the handler and opens the stream either with a license URL and custom data
 * or with a token. onPrepared then either shows the age-rating overlay or starts playback, seeks
 * to any starting timecode and refreshes the tracks menu. Player callbacks, control timeouts and
 * retries go through the shared PauseHandler, which is paused and resumed with the activity. The
 * fields player, currentPosition, duration, controlsVisible and timecode are shared by lifecycle,
 * key, touch and player callbacks; player is null whenever no stream is open.
 */
package com.orange.vode.fr.vode.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.CustomMediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.toolbox.Logger;
import com.android.toolbox.handler.PauseHandler;
import com.google.android.libraries.cast.companionlibrary.cast.a.VideoCastConsumer;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.PlayerType;
import com.cytavex.hss.PlayerEventListener;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;
import com.cytavex.splayer.LgySDRMPlayer;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.fragments.DialogMessageFragment;
import com.orange.vode.fr.vode.fragments.DialogPlayerOptionsFragment;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.PlayPositionTask;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.receivers.NetworkChangeListener;
import com.orange.vode.fr.vode.receivers.NetworkChangeReceiver;
import com.orange.vode.fr.vode.utils.VodeUrls;

import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

/** HSSPlayer implementation. */
public class HSSPlayerActivity extends AbstractActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PlayerEventListener, NetworkChangeListener {

    private static final String TAG = "HSSPlayerActivity";
    /**
     * Upper bound for onError retries: the fourth error after three retries is reported instead of
     * retried.
     */
    private static int maxRetries = 3;
    Context activityContext;
    SeekBar seekBar;
    ProgressBar spinner;
    TextView statusView;
    TextView subtitleView;
    private ImageView levelView;
    private TextView csaWarningView;
    ViewGroup csaView;
    private ImageButton playPauseButton;
    private ImageButton backwardButton;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Toolbar toolbar;
    private MenuItem tracksMenuItem;
    private int videoWidth;
    private int videoHeight;
    private TextView durationView;
    TextView positionView;
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    private RelativeLayout controlsLayout;
    /**
     * Set true in onResume and false in onPause, so it tracks whether the network receiver is
     * registered and the activity is in the foreground.
     */
    boolean resumed = false;
    /**
     * True while a seek gesture started in onTouchEvent is in progress, so that the later release
     * is forwarded to the seek bar as ACTION_UP.
     */
    private boolean seekingByTouch;
    /**
     * Lets the age-rating overlay in onPrepared be shown only on the first preparation of this
     * activity.
     */
    private boolean firstPrepare;
    // CastConsumer associated to the player
    private VideoCastConsumer castCallback;
    // playable article
    VodItem article;
    private NetworkChangeReceiver receiver = null;
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Last known playback position in milliseconds, refreshed by updateProgress, togglePlayback
     * and the timecode seek in onPrepared.
     */
    long currentPosition = 0;
    long duration = 0;
    protected boolean resumeOnStart;
    protected int selectedAudio = DialogPlayerOptionsFragment.DEFAULT_AUDIO_TRACK;
    protected int selectedSubtitle = DialogPlayerOptionsFragment.DEFAULT_SUBTITLE_TRACK;
    // actual player
    HSSPlayer player = null;
    private String streamUrl = null;
    String licenseUrl = null;
    private String customData = null;
    private String token = null;
    /**
     * if we start on a timecode, use this
     */
    String timecode = null;
    /**
     * maximum date to watch article, after this date exiting the player shows an expiry warning
     */
    private long maxDate = -1;
    boolean started = false;
    boolean controlsVisible;
    /**
     * Counts retries scheduled by onError; onPrepared shows the age overlay only while it is still
     * 0.
     */
    int retryCount = 0;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);
    private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);
    // player's handler
    PauseHandler handler = new PlayerHandler(this);

    /**
     * Expects bindViews to have already assigned backwardButton and controlsLayout, which are used
     * here without a lookup.
     */
    private void setupControls(View root) {
        root.setOnClickListener(new ControlsClickListener(this));

        playPauseButton = (ImageButton) root.findViewById(R.id.btn_play_pause);
        if (playPauseButton != null) {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(playPauseListener);
        }

        // add a listener to the seek bar
        seekBar = (SeekBar) root.findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            // The seek bar works on a 0..1000 scale that updateProgress maps to the stream
            // duration.
            seekBar.setMax(1000);
            seekBar.setFocusable(false);
        }

        backwardButton.setOnClickListener(new BackwardClickListener(this));

        if (Build.VERSION.SDK_INT >= 11) {
            HoneycombHelper.setSystemUiVisibility(controlsLayout, 0x00000104);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            IceCreamSandwichHelper.setFitsSystemWindows(controlsLayout, true);
        }

        // get the duration and position views
        durationView = (TextView) root.findViewById(R.id.txt_duration);
        positionView = (TextView) root.findViewById(R.id.txt_position);

        // The formatter appends to timeBuilder, so formatTime clears the builder before each use
        // to get a fresh string.
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    /**
     * Called when user selects the SST track
     * @param language the language which user has selected
     */
    private void selectSubtitle(String language) {
        // If no track matches, index stays 0. If several tracks match, the last one in getTracks
        // order is the one selected.
        int index = 0;
        for (LgyTrack track : player.getTracks()) {
            // Only subtitle tracks whose "name" metadata equals "subtitle" (case-insensitive) and
            // whose language matches are considered; updateTrackMenu counts subtitles by the same
            // name rule.
            if (track.getType() == LgyTrack.TrackType.TYPE_SUBTITLE
                    && track.getMetadata("language").equalsIgnoreCase(language)
                    && track.getMetadata("name").equalsIgnoreCase("subtitle")) {
                index = track.getIndex();
            }
        }
        Logger.info(TAG, "SELECT TRACK SST : " + index);
        player.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, index);
        // The listener is set after the track switch, so subtitle text arrives through
        // SubtitleListener for the chosen track.
        player.setSubtitleListener(new SubtitleListener(this));
    }

    /**
     * Used to show message dialog
     * @param title the window title
     * @param content the message content
     * @param forceFinishAfterDismiss true to also show a cancel button
     */
    void showMessageDialog(String title, String content, boolean forceFinishAfterDismiss) {
        DialogMessageFragment newFragment = new DialogMessageFragment();
        newFragment.setTitle(title);
        newFragment.setMessage(content);
        newFragment.setPositiveButton(getString(R.string.ok), new DialogOkListener(this));
        if (forceFinishAfterDismiss) {
            newFragment.setNegativeButton(getString(R.string.cancel), new DialogCancelListener(this));
        }
        // show can throw IllegalStateException when the fragment manager no longer accepts
        // transactions; the dialog is then simply not shown.
        try {
            newFragment.show(getSupportFragmentManager(), "DIALOG");
        } catch (IllegalStateException e) {
            //Could not open dialog: activity has probably been closed, that's OK.
        }
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under one hour. Example: 3725000 ms gives 3725 s,
     * that is 1 h, 2 min and 5 s, so "1:02:05"; 65000 ms gives "01:05".
     */
    private String formatTime(int timeMilli) {
        int time = timeMilli / 1000;
        int seconds = time % 60;
        int minutes = (time / 60) % 60;
        int hours = time / 3600;

        timeBuilder.setLength(0);
        return hours > 0 ? timeFormatter
                .format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds))
                .toString() : timeFormatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds))
                .toString();
    }

    /**
     * Called from onCreate after setSupportActionBar, because it may set the action bar title.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            streamUrl = intent.getStringExtra("streamUrl");
            licenseUrl = intent.getStringExtra("licenseUrl");
            customData = intent.getStringExtra("customData");
            token = intent.getStringExtra("token");
            timecode = intent.getStringExtra("timecode");
            // Without the "maxDate" extra the value is -1, which turns off the expiry warning in
            // exitPlayer.
            maxDate = intent.getLongExtra("maxDate", -1);
            // article playable from device
            article = (VodItem) intent.getSerializableExtra("article");

            // if title is given, display
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                getSupportActionBar().setTitle(title);
            }
        }
    }

    /**
     * Registers this activity as the surface callback; surfaceCreated then schedules startPlayer,
     * so playback begins only once the surface exists.
     */
    private void initSurface() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Hides the system UI over the player surface.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void applySurfaceScaling() {
        // Applies the richest set of flags the running API level supports; below Honeycomb it does
        // nothing.
        if (surfaceView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                HoneycombHelper.setSystemUiVisibility(surfaceView, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                HoneycombHelper.setSystemUiVisibility(surfaceView, View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                HoneycombHelper.setSystemUiVisibility(surfaceView, View.STATUS_BAR_HIDDEN);
            }
        }
    }

    /**
     * Order matters here: backwardButton and controlsLayout are looked up before setupControls,
     * which uses them directly.
     */
    private void bindViews() {
        statusView = (TextView) findViewById(R.id.status);
        subtitleView = (TextView) findViewById(R.id.txt_subtitle);
        controlsLayout = (RelativeLayout) findViewById(R.id.media_controls);

        levelView = (ImageView) findViewById(R.id.level);
        csaWarningView = (TextView) findViewById(R.id.csa_warning);
        csaView = (ViewGroup) findViewById(R.id.csa_view);

        spinner = (ProgressBar) findViewById(R.id.spinner);
        // buttons
        backwardButton = (ImageButton) findViewById(R.id.backward);

        // init controls the user can interact with
        setupControls(controlsLayout);
    }

    /**
     * Create and open sdrm video.
     */
    final void startPlayer() {
        Logger.info(TAG, "play");
        // Releases any existing instance first, so only one HSSPlayer is open at a time.
        if (player != null) {
            player.release();
            player = null;
            Logger.warn(TAG, "player needed to be freed");
        }

        // create a new player every time
        player = new HSSPlayer(this);

        player.setPreparedListener(this);
        player.setCompletionListener(this);
        player.setErrorListener(this);
        player.setVideoSizeListener(this);
        player.setBufferingListener(this);
        player.setPlayerEventListener(this);
        player.setGracePeriod(86400000L);

        statusView.setVisibility(View.INVISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        try {
            // setDisplay is called before opening the stream, so the player already has the
            // surface from initSurface when decoding starts.
            player.setDisplay(surfaceHolder, 0, 0, 0xff000000);
            // A stream URL takes the license path, with customData converted to bytes in the
            // platform default charset; without a URL, the token alone opens the stream.
            if (streamUrl != null) {
                byte[] cdata = null;
                if (customData != null) {
                    cdata = customData.getBytes();
                }
                // open with license
                player.openWithLicense(streamUrl, licenseUrl, cdata);
            } else {
                player.openStreaming(token);
            }

        } catch (Exception e) {
            // On failure the player is released and set to null, so togglePlayback sees no player
            // and returns without touching it.
            e.printStackTrace();
            statusView.setText("error");
            statusView.setVisibility(View.VISIBLE);
            player.release();
            player = null;
        }
    }

    /**
     * Returns the position in milliseconds, or 0 when there is no player or the user is pressing
     * the seek bar; in that case the bar and labels are left alone so they don't fight the drag.
     */
    final int updateProgress() {
        int progress = 0;
        if (player != null && !seekBar.isPressed()) {
            currentPosition = player.getCurrentPosition();
            duration = player.getDuration();

            // update the seek bar
            if (seekBar != null && duration > 0) {
                // Multiplies before dividing, in long arithmetic, to map onto the 0..1000 bar.
                // Example: position 30000 and duration 120000 give 250.
                seekBar.setProgress((int) (1000 * currentPosition / duration));
            }

            // update the duration and time text
            if (durationView != null) {
                durationView.setText(" / " + formatTime((int) duration));
            }

            if (positionView != null) {
                positionView.setText(formatTime((int) currentPosition));
            }

            progress = (int) currentPosition;
        }
        return progress;
    }

    /**
     * Resizes the surface to the video aspect ratio.
     */
    final void updateVideoAspect() {
        // Does nothing until both video dimensions are known and a player exists; it is posted
        // from onPrepared and onVideoSizeChanged through PlayerTaskRunnable.
        if (videoWidth != 0 && videoHeight != 0 && player != null && !isFinishing()) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            Logger.info(TAG, "video aspect ratio is " + player.getSampleAspectRatio());
            // The width/height ratio is multiplied by the player's sample aspect ratio before
            // comparing. A screen wider than this ratio keeps its height and narrows the width;
            // otherwise it keeps the width and shrinks the height.
            float videoAspectRatio = (float) ((float) videoWidth / (float) videoHeight * player.getSampleAspectRatio());
            float screenAspectRatio = (float) screenWidth / (float) screenHeight;
            if (screenAspectRatio > videoAspectRatio) {
                // Example: a 1280x720 video with sample ratio 1 on a 1080x1920 screen gives 1.78
                // against 0.5625, so the width stays 1080 and the height becomes 607.
                screenWidth = (int) (screenHeight * videoAspectRatio);
            } else {
                screenHeight = (int) (screenWidth / videoAspectRatio);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // Rounds each side up to a multiple of 16. Example: 1080 becomes 1088 and 607 becomes
            // 608.
            layoutParams.width = (screenWidth + 15) & ~15;
            layoutParams.height = (screenHeight + 15) & ~15;
            // -1 is RelativeLayout.TRUE, which centres the surface so the space left over is split
            // evenly.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            surfaceView.setLayoutParams(layoutParams);
            surfaceView.invalidate();
        }
    }

    /**
     * Update the "play/pause" ImageView button image accordingly: pause button if currently playing, play button
     * otherwise.
     */
    final void updatePlayIcon() {
        if (playPauseButton != null) {
            if (player != null && player.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.player_pause);
            } else {
                playPauseButton.setImageResource(R.drawable.player_play);
            }
        }
    }

    /**
     * If there is no player, it first tries startPlayer and returns if that failed. It then pauses
     * when playing or starts when paused.
     */
    final void togglePlayback() {
        if (player == null) {
            Logger.info(TAG, "PauseResume : play");
            startPlayer();
            if (player == null) {
                return;
            }
        }
        if (player.isPlaying()) {
            Logger.info(TAG, "PauseResume : pause");
            // Saves the pause position as the timecode, so a later onPrepared (for example after
            // the surface is recreated) seeks back to it.
            currentPosition = player.getCurrentPosition();
            timecode = String.valueOf(currentPosition);
            player.pause();
        } else {
            try {
                Logger.info(TAG, "PauseResume : start");
                // Any exception while starting ends the activity instead of leaving a stalled
                // screen.
                player.start2();
            } catch (Exception e) {
                // Doesn't matter, just kill the activity
                finish();
            }
        }
        // switch button image
        updatePlayIcon();
        // Each toggle that reaches a player reports currentPosition. On resume, that is the value
        // stored at the last pause or progress update. requireNonNull throws if there is no
        // PlaybackSession instance.
        new PlayPositionTask(Objects.requireNonNull(PlaybackSession.getInstance()), this, currentPosition).execute();
    }

    /**
     * Shows the media controls and hides them again after the given timeout.
     * @param timeoutInMs
     *            The time before hiding the controls, 0 to keep them shown.
     */
    public void showControls(int timeoutInMs) {
        // Progress is refreshed before the controls become visible, so they never appear with
        // stale times.
        if (!controlsVisible) {
            updateProgress();
            controlsLayout.setVisibility(View.VISIBLE);
            getSupportActionBar().show();
            controlsVisible = true;
        }
        updatePlayIcon();

        // Manage the timeout and update
        handler.sendEmptyMessage(2);
        final Message msg = handler.obtainMessage(1);
        if (timeoutInMs != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeoutInMs);
        }
    }

    /**
     * Sets the user agent on the SDRM player.
     */
    @Override
    public void onPlayerEvent(Object player, PlayerType type) {
        switch (type) {
        case TYPE_LGYSDRMPLAYER:
            // Only the SDRM player type receives the user agent, and only when a non-empty one is
            // available; other player types are ignored.
            if (VodeUrls.getDeviceUserAgent(this) != null && VodeUrls.getDeviceUserAgent(this).length() > 0) {
                final LgySDRMPlayer sdrmplayer = (LgySDRMPlayer) player;
                sdrmplayer.setParam(LgyPlayer.PARAM_USER_AGENT, VodeUrls.getDeviceUserAgent(this));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Updates the menu items (visibility and state) based on the current device and playback status.
     */
    @Override
    public void updateMenuItems() {
        super.updateMenuItems();
        if (castMenuItem != null && castMenuItem.isVisible()) {
            // A visible cast item stays visible only for articles flagged dongle HD or SD. This
            // reads article, which readIntent fills from the intent.
            boolean containsOCS = article.isDongleHd() || article.isDongleSd();
            castMenuItem.setVisible(containsOCS);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean handled = true;
        // handle (or not) some keys
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            // toggle play/pause
            togglePlayback();
            showControls();

        } // stop pauses the playback
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            // Stop has no action filter. The key-down pauses, and the key-up then finds the player
            // paused and does nothing.
            if (player != null && player.isPlaying()) {
                togglePlayback();
            }
        } // volume
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys go to the default handling so the system adjusts the stream volume.
            handled = super.dispatchKeyEvent(event);
        } // BACK
        else if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayer();
        } // MENU toggles the controls
        else if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_MENU) {
            // toggle
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        } else {
            // pass to super
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    // show the controls for 3 seconds
    public void showControls() {
        showControls(3000);
    }

    // hide
    public void hideControls() {
        // The flag guard makes repeated calls harmless. onCreate relies on it by setting
        // controlsVisible to true first so that this call actually hides the controls.
        if (controlsVisible) {
            handler.removeMessages(2);
            controlsLayout.setVisibility(View.INVISIBLE);
            controlsVisible = false;
            // Hides the system bars again each time the controls go away.
            applySurfaceScaling();
            getSupportActionBar().hide();
        }
    }

    public void updateTrackMenu() {
        if (tracksMenuItem != null) {
            if (player == null) {
                tracksMenuItem.setVisible(false);
            } else {
                // look for nb of audio and subs
                LgyTrack[] tracks = player.getTracks();
                int nbSubtitle = 0;
                int nbAudio = 0;
                for (LgyTrack track : tracks) {
                    if (track.getType() == LgyTrack.TrackType.TYPE_AUDIO) {
                        nbAudio++;
                    } else if (track.getType() == LgyTrack.TrackType.TYPE_SUBTITLE
                            && track.getMetadata("name").equalsIgnoreCase("subtitle")) {
                        nbSubtitle++;
                    }
                }

                // anything to show ? do it
                if (nbAudio <= 1 && nbSubtitle == 0) {
                    tracksMenuItem.setVisible(false);
                } else {
                    tracksMenuItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Show options
     */
    public void showPlayerOptions() {
        // Opens with the currently stored subtitle, audio and resume selections;
        // PlayerOptionsOkListener receives the fragment to read the user's choices. Needs a
        // non-null player for getTracks, which the tracks menu only offers while one exists.
        DialogPlayerOptionsFragment newFragment = DialogPlayerOptionsFragment.newInstance(selectedSubtitle,
                selectedAudio, resumeOnStart);
        newFragment.setTitle(getResources().getString(R.string.audio_sst_title_complete));
        // Pass current tracks
        newFragment.setTracks(player.getTracks());
        newFragment.setPositiveButton(getString(R.string.ok), new PlayerOptionsOkListener(this, newFragment));
        newFragment.setNegativeButton(getString(R.string.cancel), null);
        newFragment.show(getSupportFragmentManager(), "DIALOG");

    }

    /**
     * Called when user selects exit
     */
    public void exitPlayer() {
        // Pausing first also reports the position through togglePlayback before leaving.
        if (player != null && player.isPlaying()) {
            togglePlayback();
        }
        // verify the date for article
        if (maxDate != -1 && maxDate - System.currentTimeMillis() < 0) {
            showMessageDialog(getResources().getString(R.string.warning),
                    getResources().getString(R.string.warning_content_expired), true);
        } else {
            finish();
        }
    }

    @Override
    public void onMobileDataWarning() {
        // Acts only right after a network connection; playback is toggled before the user is asked
        // to accept or refuse mobile data.
        if (SessionManager.getInstance().isNetworkJustConnected()) {
            togglePlayback();

            DialogMessageFragment newFragment = new DialogMessageFragment();
            // Set Dialog Title
            newFragment.setTitle(getResources().getString(R.string.warning));
            // Set Dialog Message
            newFragment.setMessage(getResources().getString(R.string.pop_3g_txt));
            // Positive button
            newFragment.setPositiveButton(getString(R.string.ok), new MobileDataOkListener(this));
            // Negative Button
            newFragment.setNegativeButton(getString(R.string.cancel), new MobileDataCancelListener(this));

            newFragment.show(getSupportFragmentManager(), "DIALOG");
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        // Runs the update through the handler with the reported percentage instead of touching
        // views inside the callback.
        handler.post(new BufferingProgressRunnable(this, percent));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // kill player
        if (player != null) {
            player.stopPlayback();
            // tell the server that we are done ...
            new PlayPositionTask(Objects.requireNonNull(PlaybackSession.getInstance()), this, 0).execute();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: the action bar must exist before readIntent sets the title, and the
        // surface and views must be bound before hideControls scales the surface and uses
        // controlsLayout.
        super.onCreate(savedInstanceState);
        // set a flag to indicate that the player is shown
        VODE.playerShown = true;
        getWindow();
        // create the view
        setContentView(R.layout.player);
        // use own tool bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set view elements from the stream URL passed into this activity.
        readIntent();
        initSurface();

        // set an on system ui change listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            HoneycombHelper.setOnSystemUiVisibilityChangeListener(surfaceView, new SystemUiVisibilityListener(this));
        }

        // bind the relevant views.
        bindViews();

        // initially hide the controls.
        controlsVisible = true;
        // Runs with controlsVisible forced to true so the guarded hide takes effect and also
        // applies the system UI flags.
        hideControls();

        // the network receiver
        receiver = new NetworkChangeReceiver();
        receiver.setListener(this);
        // The receiver is only registered in onResume and unregistered in onPause, with this
        // filter.
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

        // default for activity context
        activityContext = this;

        // Allows the age-rating overlay on the first onPrepared.
        firstPrepare = true;

        // cast stuff
        castCallback = new CastSessionListener(this);
        castManager.a(castCallback);
        castManager.d();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vode_player_menu, menu);
        // Captured before super so updateTrackMenu can toggle it; until this runs, tracksMenuItem
        // is null and updateTrackMenu does nothing.
        tracksMenuItem = menu.findItem(R.id.menu_tracks);

        boolean retval = super.onCreateOptionsMenu(menu);
        if (castMenuItem != null) {
            ((CustomMediaRouteButton) castMenuItem.getActionView()).setRouteControllerDialogEnabled(false);
        }

        // volume icon
        MenuItem volumeMenuItem = menu.findItem(R.id.menu_volume);
        if (volumeMenuItem != null)
        // hide if using keys
        {
            // The on-screen volume item is hidden on devices with volume keys.
            volumeMenuItem.setVisible(!VODE.hasVolumeKeys());
        }
        return retval;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VODE.playerShown = false;
        // cast
        castManager.e();
        castManager.b(castCallback);

        Logger.info(TAG, "onDestroy");
        // Stops and releases the player if surfaceDestroyed has not already done so.
        if (player != null) {
            player.stopPlayback();
            player.release();
            player = null;
        }
    }

    // on error
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean handled = true;
        // if a network is available, retry
        if (SessionManager.getInstance().hasAnyNetwork() && retryCount < maxRetries) {
            retryCount++;
            // The retry is delayed by 2000 ms and carries the error codes.
            handler.postDelayed(new RetryErrorRunnable(this, what, extra), 2000);
        } else {
            // error !
            handled = false;
            handler.post(new PlayerErrorRunnable(this, what, extra));
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // up
        case android.R.id.home:
            finish();
            break;

        case R.id.menu_volume:
            AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME leaves the level unchanged, and flag 1 (FLAG_SHOW_UI) shows the system
            // volume panel.
            manager.adjustVolume(AudioManager.ADJUST_SAME, 1);
            break;

        // tracks
        case R.id.menu_tracks:
            showPlayerOptions();
            break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with handler.resume() in onResume, and the receiver pairs with its registration
        // there.
        handler.pause();
        unregisterReceiver(receiver);
        resumed = false;
        Logger.info(TAG, "onPause");
        if (player != null) {
            hideControls();
        }
        if (player != null && player.isPlaying()) {
            // Pausing here also stores the timecode and reports the position.
            togglePlayback();
        }
        // Message 3, first sent when playback starts in onPrepared, is dropped while the activity
        // is paused.
        handler.removeMessages(3);
    }

    @SuppressLint("NewApi")
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.info(TAG, "on Prepared");
        if (player != null) {

            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
            Logger.info(TAG, "on prepared, size of the video : " + videoWidth + "x" + videoHeight);
            // The aspect task is posted only once a real width is known; otherwise
            // onVideoSizeChanged posts it later.
            if (videoWidth > 0) {
                handler.post(new PlayerTaskRunnable(this));
            }
            duration = player.getDuration();
            Logger.info(TAG, "duration of movie is " + duration / 1000 + " seconds");

            // Display CSA symbol
            if (article != null && retryCount == 0 && article.getRank() != 1 && firstPrepare) {
                firstPrepare = false;
                int colorResId = -1;
                int age = -1;
                // Maps rank to a minimum age: 5 or more gives 18, 4 gives 16, 3 gives 12 and 2
                // gives 10; a rank of 0 or below shows no badge.
                if (article.getRank() >= 5) {
                    colorResId = R.drawable.player_age_18;
                    age = 18;
                } else if (article.getRank() >= 4) {
                    colorResId = R.drawable.player_age_16;
                    age = 16;
                } else if (article.getRank() >= 3) {
                    colorResId = R.drawable.player_age_12;
                    age = 12;
                } else if (article.getRank() >= 2) {
                    colorResId = R.drawable.player_age_10;
                    age = 10;
                }
                if (colorResId != -1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        levelView.setBackground(getResources().getDrawable(colorResId));
                    } else {
                        levelView.setBackgroundDrawable(getResources().getDrawable(colorResId));
                    }
                    spinner.setVisibility(View.INVISIBLE);
                    csaWarningView.setText(getResources().getString(R.string.csa_warning, age));
                    csaView.setVisibility(View.VISIBLE);
                }

                // display csa for 5 seconds
                handler.postDelayed(new CsaTimeoutRunnable(this), 5000);
            } else {
                spinner.setVisibility(View.VISIBLE);
                player.start2();
                showControls();
                Logger.info(TAG, "set timecode cyclic");
                // Message 3 starts the recurring timecode work that onPause cancels.
                handler.sendEmptyMessage(3);
            }
            // show tracks menu
            updateTrackMenu();

            // Applies to both branches, so playback resumes from the stored position. Example:
            // "90000" seeks to 90 s and sets currentPosition to 90000.
            if (timecode != null) {
                Logger.info(TAG, "set position from remote timecode : " + timecode);
                player.seekTo(Integer.parseInt(timecode));
                currentPosition = Integer.parseInt(timecode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.resume();
        // Registration pairs with unregisterReceiver in onPause; unregistering without a prior
        // registration would throw.
        registerReceiver(receiver, intentFilter);
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Used to handle touch action on seek bar.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        Logger.error(TAG, "onTouchEvent");
        // if the event is on the seek bar, translate the coordinates if still pressed
        if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event
                .getAction() == MotionEvent.ACTION_UP) && seekingByTouch && controlsVisible) {
            // Converts screen x to seek-bar-local x and pins y to the bar's middle. Example: x 500
            // with bar left 100 and layout left 20 gives 380.
            event.setLocation(event.getX() - seekBar.getLeft() - controlsLayout.getLeft(), seekBar.getHeight() / 2);
            // Cancel and outside events are turned into ACTION_UP so the seek bar always sees a
            // finished gesture.
            event.setAction(MotionEvent.ACTION_UP);
            seekBar.dispatchTouchEvent(event);
            seekingByTouch = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < toolbar.getBottom()) {
            toolbar.dispatchTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < controlsLayout.getBottom()) {
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        } else if (event.getY() > controlsLayout.getBottom()
                && event.getX() > (seekBar.getLeft() + controlsLayout.getLeft())) {
            if (controlsVisible) {
                // Only seeks while the controls are visible; the flag makes the later release be
                // forwarded.
                seekingByTouch = true;
                event.setLocation(event.getX() - seekBar.getLeft() - controlsLayout.getLeft(), seekBar.getHeight() / 2);
                seekBar.dispatchTouchEvent(event);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (!controlsVisible) {
            showControls();
        }

        // Returns false, so the trackball event is never consumed here.
        return false;
    }

    // on change of video size
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.info(TAG, "on Video size changed : " + width + "x" + height);
        // first size calculus
        if (this.videoWidth == 0 || this.videoHeight == 0) {
            // Posted only for the first known size. The runnable runs after this method returns,
            // so it sees the width and height stored below.
            handler.post(new PlayerTaskRunnable(this));
        }
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info(TAG, "surface changed ! width is " + width + " height is " + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, "Surface created, ready to play");
        // The 1 ms delay moves startPlayer out of the surface callback and onto the handler.
        handler.postDelayed(new StartPlayerRunnable(this), 1);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info(TAG, "on surface Destroyed");
        // release player
        if (player != null) {
            // Errors while stopping are ignored so the reference is still cleared; the next
            // surfaceCreated builds a new player.
            try {
                player.stopPlayback();
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
    }
}

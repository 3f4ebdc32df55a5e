package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/**
 * The mini controller shown at the bottom of the app's screens while casting: the media's image,
 * title and subtitle, a play/pause button and the progress. Its actions go to the action handler
 * (the cast manager).
 */
public class MiniController extends LinearLayout implements IMiniController {
    /** The container: a click opens the cast controller screen. */
    final View a;
    /** The action handler, or null. */
    OnMiniControllerChangedListener g;
    /** The fetch of the image under way, or null. */
    g l;
    private Uri iconUri;
    /** The progress of the media. */
    final ProgressBar m;
    private final ImageView icon;
    private final TextView title;
    private final TextView subtitle;
    private final ImageView playPause;
    private final ProgressBar loading;

    public MiniController(Context context) {
        this(context, null);
    }

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        m = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(m, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        a = row;
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        icon = new ImageView(context);
        row.addView(icon, new LayoutParams(96, 96));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = new TextView(context);
        texts.addView(title);
        subtitle = new TextView(context);
        texts.addView(subtitle);
        playPause = new ImageView(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        row.addView(playPause, new LayoutParams(96, 96));
        loading = new ProgressBar(context);
        loading.setVisibility(GONE);
        row.addView(loading, new LayoutParams(96, 96));

        playPause.setOnClickListener(new c_2(this));
        a.setOnClickListener(new d_2(this));
        title.setOnClickListener(new e(this));
        subtitle.setOnClickListener(new f(this));
    }

    /** Shows the loading wheel in place of the play/pause button, or the button again. */
    static void setLoadingVisibility(MiniController controller, boolean isLoading) {
        controller.loading.setVisibility(isLoading ? VISIBLE : GONE);
        controller.playPause.setVisibility(isLoading ? GONE : VISIBLE);
    }

    @Override
    public void a(int currentPositionInMs, int durationInMs) {
        post(new b_2(this, durationInMs, currentPositionInMs));
    }

    /** Same as {@link #a(int, int)}, on the caller's thread. */
    @Override
    public void b(int currentPositionInMs, int durationInMs) {
        new b_2(this, durationInMs, currentPositionInMs).run();
    }

    @Override
    public void a(Uri uri) {
        if (uri.equals(iconUri))
            return;
        iconUri = uri;
        if (l != null)
            l.cancel(true);
        l = new g(this);
        l.execute(uri);
    }

    void a(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    @Override
    public void a(OnMiniControllerChangedListener actionHandler) {
        g = actionHandler;
    }

    /** Unlinks the cast manager when it is the action handler. */
    public void b(VideoCastManager castManager) {
        if (g == castManager)
            g = null;
    }

    @Override
    public void a(String text) {
        title.setText(text);
    }

    @Override
    public void b(String text) {
        subtitle.setText(text);
    }

    /** Shows the play or the pause image for the player state (2 playing). */
    public void a(boolean playing) {
        setLoadingVisibility(this, false);
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}

package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.graphics.Bitmap;

/**
 * The cast controller screen, as {@link VideoCastControllerFragment} drives it.
 */
public interface VideoCastController {
    /** Nothing is cast (any more): the screen may close. */
    void a();

    /** The player state: 0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering. */
    void a(int state);

    /** Position and duration, both in ms. */
    void a(int position, int duration);

    void a(Bitmap bitmap);

    void a(String title);

    /** Shows or hides the playback controls. */
    void a(boolean visible);

    /** The volume, 0 to 100. */
    void b(int level);

    void b(int position, int duration);

    void b(String applicationName);

    /** Shows or hides the loading wheel. */
    void b(boolean visible);

    /** The track button: 1 visible and enabled, 2 visible and disabled, 3 invisible. */
    void c(int state);

    /** The text track state. */
    void d(int state);
}

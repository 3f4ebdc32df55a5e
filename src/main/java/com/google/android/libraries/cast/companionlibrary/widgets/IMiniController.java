package com.google.android.libraries.cast.companionlibrary.widgets;

import android.net.Uri;

public interface IMiniController {

    /**
     * Position and duration are both in milliseconds, position first, here and in b.
     */
    void a(int currentPositionInMs, int durationInMs);

    void a(Uri uri);

    /**
     * Sets the {@link OnMiniControllerChangedListener} that handles the user's requests.
     */
    void a(OnMiniControllerChangedListener actionHandler);

    void a(String text);

    void b(int currentPositionInMs, int durationInMs);

    void b(String text);

    /**
     * Sets the visibility of the control
     */
    void setVisibility(int visibility);
}

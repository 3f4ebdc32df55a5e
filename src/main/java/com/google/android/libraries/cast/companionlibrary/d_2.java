package com.google.android.libraries.cast.companionlibrary;

import com.orange.vode.fr.R;

/**
 * The companion library's images (drawable resources).
 */
public final class d_2 {
    public static final int album_art_placeholder = R.drawable.album_art_placeholder;

    private d_2() {
    }
}

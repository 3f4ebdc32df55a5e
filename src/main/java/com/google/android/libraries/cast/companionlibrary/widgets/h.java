package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.view.View;

public interface h extends com.google.android.libraries.cast.companionlibrary.cast.b.c_2 {

    /**
     * Both actions may throw b_2 or d_2. The click listeners c_2 and d_2 in this package turn
     * these into failure messages.
     */
    void a(Context context) throws com.google.android.libraries.cast.companionlibrary.cast.b.b_2,
            com.google.android.libraries.cast.companionlibrary.cast.b.d_2;

    void a(View view) throws com.google.android.libraries.cast.companionlibrary.cast.b.b_2,
            com.google.android.libraries.cast.companionlibrary.cast.b.d_2;
}

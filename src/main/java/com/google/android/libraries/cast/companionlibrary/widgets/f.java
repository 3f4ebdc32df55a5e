/*
 * As in e, a click tests the controller's handler g and reaches only an empty block.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.view.View;

/**
 * Click listener that takes no action.
 */
class f implements View.OnClickListener {

    final MiniController a;

    f(MiniController controller) {
        a = controller;
    }

    @Override
    public void onClick(View v) {
        if (a.g != null) {
        }
    }
}

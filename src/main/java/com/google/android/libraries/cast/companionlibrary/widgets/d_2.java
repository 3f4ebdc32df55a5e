/*
 * Like c_2, but calls the handler's a(Context) with the context of the controller's view a, sets
 * loading visibility to false first, and turns any exception into one generic failure message.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.view.View;

import com.orange.vode.fr.R;

/**
 * Passes the controller's context to the action handler on click.
 */
class d_2 implements View.OnClickListener {

    final MiniController a;

    d_2(MiniController controller) {
        a = controller;
    }

    @Override
    public void onClick(View v) {
        if (a.g != null) {
            MiniController.setLoadingVisibility(a, false);
            try {
                a.g.a(a.a.getContext());
            } catch (Exception e) {
                a.g.a(R.string.ccl_failed_perform_action, -1);
            }
        }
    }
}

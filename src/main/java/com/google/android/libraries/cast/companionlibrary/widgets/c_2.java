/*
 * Turns a click into a call to the controller handler's a(View) with the clicked view, and does
 * nothing when the handler g is null.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.view.View;

import com.orange.vode.fr.R;

/**
 * Forwards a click to the controller's action handler and reports failures to it.
 */
class c_2 implements View.OnClickListener {
    final MiniController a;

    c_2(MiniController controller) {
        a = controller;
    }

    @Override
    public void onClick(View v) {
        if (a.g != null) {
            MiniController.setLoadingVisibility(a, true);
            try {
                a.g.a(v);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.CastException e) {
                // Each caught exception maps to its own string resource, which is passed with -1
                // to the same handler's a(int, int), so the handler itself shows the failure.
                a.g.a(R.string.ccl_failed_perform_action, -1);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.TransientNetworkDisconnectionException e) {
                a.g.a(R.string.ccl_failed_no_connection_trans, -1);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.b.NoConnectionException e) {
                a.g.a(R.string.ccl_failed_no_connection, -1);
            }
        }

    }
}

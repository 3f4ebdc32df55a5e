package com.google.android.libraries.cast.companionlibrary;

import com.orange.vode.fr.R;

/**
 * The companion library's failure messages (string resources).
 */
public final class h {
    public static final int ccl_failed_perform_action = R.string.ccl_failed_perform_action;
    public static final int ccl_failed_no_connection = R.string.ccl_failed_no_connection;
    public static final int ccl_failed_no_connection_trans = R.string.ccl_failed_no_connection_trans;

    private h() {
    }
}

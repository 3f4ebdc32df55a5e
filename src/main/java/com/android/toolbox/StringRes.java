/*
 * Named int constants, fixed at compile time and inlined into callers. Values rise in field order,
 * with gaps, and no two are equal.
 */
package com.android.toolbox;

public final class StringRes {

    public static final int app_name = 2131230896;

    public static final int login_txt = 2131231130;

    public static final int logout_txt = 2131231133;

    public static final int tweet_error = 2131231249;

    public static final int tweet_error_date_time = 2131231250;

    public static final int tweet_error_duplicate = 2131231251;

    public static final int tweet_error_network = 2131231252;

    public static final int tweet_success = 2131231253;

}

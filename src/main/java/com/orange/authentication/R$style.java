package com.orange.authentication;

/**
 * Style and theme IDs, passed to setTheme or to view constructors. setTheme takes effect only if
 * called before the activity inflates its views.
 */
public final class R$style {
    public static final int AuthManagerActionBar = 2131361795;
    public static final int AuthManagerActionBarCompat = 2131361940;
    public static final int AuthManagerActionBarCompatHomeItem = 2131361941;
    public static final int AuthManagerActionBarCompatItem = 2131361942;
    public static final int AuthManagerActionBarCompatItemBase = 2131361943;
    public static final int AuthManagerActionBarCompatProgressIndicator = 2131361944;
    public static final int AuthManagerActionBarCompatTitle = 2131361945;
    public static final int AuthManagerActionBarCompatTitleBase = 2131361946;
    public static final int AuthManagerActionBarTitle = 2131361796;
    public static final int AuthManagerButtonChevron = 2131361947;
    public static final int AuthManagerCodeFont = 2131361948;
    public static final int AuthManagerConnected = 2131361949;
    public static final int AuthManagerDivider = 2131361950;
    public static final int AuthManagerFilet = 2131361951;
    public static final int AuthManagerHomeBack = 2131361952;
    public static final int AuthManagerSubtitle = 2131361953;
    public static final int AuthManagerTitle = 2131361954;
    public static final int OrangeAuthenticationManagerTheme = 2131361811;
}

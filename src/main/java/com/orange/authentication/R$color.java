package com.orange.authentication;

/**
 * These ints are resource IDs, not ARGB values. Resolve them through Resources before painting
 * with them.
 */
public final class R$color {
    public static final int auth_manager_actionbar_background = 2131623948;
    public static final int auth_manager_actionbar_title_color = 2131623949;
    public static final int auth_manager_btn_chevron_text_color = 2131624145;
    public static final int grey = 2131624029;
    public static final int grey_dark = 2131624033;
    public static final int grey_light = 2131624035;
    public static final int grey_lighter = 2131624036;
    public static final int grey_mid = 2131624037;
    public static final int orange = 2131624067;
}

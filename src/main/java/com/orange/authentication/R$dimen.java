package com.orange.authentication;

/**
 * Dimension resource IDs. Resources.getDimension and getDimensionPixelSize turn them into
 * device-density pixels; the constant itself is never a size.
 */
public final class R$dimen {
    public static final int auth_manager_actionbar_compat_button_home_width = 2131296486;
    public static final int auth_manager_actionbar_compat_button_width = 2131296487;
    public static final int auth_manager_actionbar_compat_height = 2131296488;
    public static final int auth_manager_btn_margin = 2131296489;
    public static final int auth_manager_default_margin = 2131296490;
    public static final int auth_manager_divider_height = 2131296491;
    public static final int auth_manager_filet_height = 2131296492;
    public static final int auth_manager_item_size_big = 2131296493;
    public static final int auth_manager_item_size_bigger = 2131296494;
    public static final int auth_manager_item_size_default = 2131296495;
    public static final int auth_manager_label_size_default = 2131296496;
}

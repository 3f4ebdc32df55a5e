package com.orange.authentication;

/**
 * Drawable resource IDs. Each value must equal the entry in the resource table compiled into this
 * package. A value edited by hand makes getDrawable load a different image or throw
 * Resources.NotFoundException.
 */
public final class R$drawable {
    public static final int auth_manager_actionbar_compat_item = 2130837636;
    public static final int auth_manager_actionbar_compat_item_focused = 2130837637;
    public static final int auth_manager_actionbar_compat_item_pressed = 2130837638;
    public static final int auth_manager_actionbar_shadow = 2130837639;
    public static final int auth_manager_arrow_open = 2130837640;
    public static final int auth_manager_arrow_open_default = 2130837641;
    public static final int auth_manager_arrow_open_disabled = 2130837642;
    public static final int auth_manager_arrow_open_focused = 2130837643;
    public static final int auth_manager_arrow_open_pressed = 2130837644;
    /**
     * Names sharing a prefix with _default, _disabled, _focused and _pressed endings are still
     * separate resources, each with its own ID.
     */
    public static final int auth_manager_bt_delete = 2130837645;
    public static final int auth_manager_bt_delete_default = 2130837646;
    public static final int auth_manager_bt_delete_disabled = 2130837647;
    public static final int auth_manager_bt_delete_focused = 2130837648;
    public static final int auth_manager_bt_delete_pressed = 2130837649;
    public static final int auth_manager_btn_chevron_bg = 2130837650;
    public static final int auth_manager_btn_chevron_pressed = 2130837651;
    public static final int auth_manager_btn_info = 2130837652;
    public static final int auth_manager_btn_password = 2130837653;
    public static final int auth_manager_chevron = 2130837654;
    public static final int auth_manager_chevron_default = 2130837655;
    public static final int auth_manager_chevron_disabled = 2130837656;
    public static final int auth_manager_chevron_focused = 2130837657;
    public static final int auth_manager_chevron_pressed = 2130837658;
    public static final int auth_manager_ic_ab_back_holo_dark = 2130837659;
    public static final int auth_manager_icon_info = 2130837660;
    public static final int auth_manager_icon_info_on = 2130837661;
    public static final int auth_manager_icon_mail = 2130837662;
    public static final int auth_manager_icon_password = 2130837663;
    public static final int auth_manager_icon_password_on = 2130837664;
    public static final int auth_manager_icon_phone_number = 2130837665;
    public static final int auth_manager_logo_orange = 2130837666;
}

/*
 * Holds integer identifiers for layout resources as static final int fields of a final class, so
 * code can name a layout by field instead of by number. Most values are set in the declaration and
 * are compile-time constants that are copied into calling classes. The three mr_ fields are blank
 * finals assigned in the static initializer, so they are read at run time and are not constant
 * expressions.
 */
package com.orange.labs.cast;

/**
 * Layout resource identifiers.
 */
public final class LayoutIds
{
    public static final int abc_action_bar_title_item = 2130968576;
    public static final int abc_action_bar_up_container = 2130968577;
    public static final int abc_action_bar_view_list_nav_layout = 2130968578;
    public static final int abc_action_menu_item_layout = 2130968579;
    public static final int abc_action_menu_layout = 2130968580;
    public static final int abc_action_mode_bar = 2130968581;
    public static final int abc_action_mode_close_item_material = 2130968582;
    public static final int abc_activity_chooser_view = 2130968583;
    public static final int abc_activity_chooser_view_list_item = 2130968584;
    public static final int abc_alert_dialog_material = 2130968585;
    public static final int abc_dialog_title_material = 2130968586;
    public static final int abc_expanded_menu_layout = 2130968587;
    public static final int abc_list_menu_item_checkbox = 2130968588;
    public static final int abc_list_menu_item_icon = 2130968589;
    public static final int abc_list_menu_item_layout = 2130968590;
    public static final int abc_list_menu_item_radio = 2130968591;
    public static final int abc_popup_menu_item_layout = 2130968592;
    public static final int abc_screen_content_include = 2130968593;
    public static final int abc_screen_simple = 2130968594;
    public static final int abc_screen_simple_overlay_action_mode = 2130968595;
    public static final int abc_screen_toolbar = 2130968596;
    public static final int abc_search_dropdown_item_icons_2line = 2130968597;
    public static final int abc_search_view = 2130968598;
    public static final int abc_select_dialog_material = 2130968599;
    /**
     * As blank finals, these three can't be switch case labels, so code that branches on them has
     * to compare with if statements instead.
     */
    public static final int mr_media_route_chooser_dialog;
    public static final int mr_media_route_controller_material_dialog_b;
    public static final int mr_media_route_list_item;
    /**
     * The notification_ fields are initialized constants again; their values run from 2130968669
     * to 2130968676 in declaration order.
     */
    public static final int notification_media_action = 2130968669;
    public static final int notification_media_cancel_action = 2130968670;
    public static final int notification_template_big_media = 2130968671;
    public static final int notification_template_big_media_narrow = 2130968672;
    public static final int notification_template_lines = 2130968673;
    public static final int notification_template_media = 2130968674;
    public static final int notification_template_part_chronometer = 2130968675;
    public static final int notification_template_part_time = 2130968676;
    public static final int select_dialog_item_material = 2130968687;
    public static final int select_dialog_multichoice_material = 2130968688;
    public static final int select_dialog_singlechoice_material = 2130968689;
    public static final int support_simple_spinner_dropdown_item = 2130968696;

    static {
        // Each blank final above must be assigned exactly once here; a missing or repeated
        // assignment is a compile error.
        mr_media_route_chooser_dialog = 2130968661;
        mr_media_route_controller_material_dialog_b = 2130968662;
        mr_media_route_list_item = 2130968663;
    }
}

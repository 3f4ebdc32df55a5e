/*
 * Holds integer identifiers for string resources as static final int fields of a final class. All
 * but one are compile-time constants set in their declarations. mr_media_route_chooser_title is a
 * blank final given its value in the static initializer, so it is read at run time and can't serve
 * as a constant expression.
 */
package com.orange.labs.cast;

/**
 * String resource identifiers.
 */
public final class StringIds
{
    public static final int abc_action_bar_home_description = 2131230720;
    public static final int abc_action_bar_home_description_format = 2131230721;
    public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
    public static final int abc_action_bar_up_description = 2131230723;
    public static final int abc_action_menu_overflow_description = 2131230724;
    public static final int abc_action_mode_done = 2131230725;
    public static final int abc_activity_chooser_view_see_all = 2131230726;
    public static final int abc_activitychooserview_choose_application = 2131230727;
    public static final int abc_search_hint = 2131230728;
    public static final int abc_searchview_description_clear = 2131230729;
    public static final int abc_searchview_description_query = 2131230730;
    public static final int abc_searchview_description_search = 2131230731;
    public static final int abc_searchview_description_submit = 2131230732;
    public static final int abc_searchview_description_voice = 2131230733;
    public static final int abc_shareactionprovider_share_with = 2131230734;
    public static final int abc_shareactionprovider_share_with_application = 2131230735;
    public static final int abc_toolbar_collapse_description = 2131230736;
    public static final int mr_media_route_button_content_description = 2131230766;
    public static final int mr_media_route_chooser_searching = 2131230767;
    /**
     * Unlike its neighbours, this field has no initializer, so it can't be a switch case label or
     * an annotation value. Changing its value needs no recompilation of callers, because they
     * don't carry a copy.
     */
    public static final int mr_media_route_chooser_title;
    public static final int mr_media_route_controller_disconnect = 2131230769;
    public static final int mr_media_route_controller_pause = 2131230771;
    public static final int mr_media_route_controller_play = 2131230772;
    public static final int mr_media_route_controller_settings_description = 2131230773;
    public static final int mr_media_route_controller_stop = 2131230774;
    public static final int mr_system_route_name = 2131230775;
    public static final int mr_user_route_category_name = 2131230776;
    public static final int status_bar_notification_info_overflow = 2131230779;

    static {
        // This is the only assignment of the blank final; Java rejects the class if it is removed
        // or repeated.
        mr_media_route_chooser_title = 2131230768;
    }
}

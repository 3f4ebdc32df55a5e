/*
 * Holds integer identifiers, named for views, as static final int fields of a final class, so code
 * can refer to them by name. Most are compile-time constants set where declared and copied into
 * any class that uses them. Five fields, the four media_route_ entries and stop, are blank finals
 * assigned in the static initializer. Those five are read from this class at run time and can't
 * appear as switch case labels. Several names, such as icon, title and subtitle, also exist in
 * AttrIds with other values, so the class qualifier matters.
 */
package com.orange.labs.cast;

/**
 * View resource identifiers.
 */
public final class ViewIds
{
    /**
     * Neighbouring fields need not have neighbouring values: action0 is 2131689927, while
     * action_bar right after it is 2131689584.
     */
    public static final int action0 = 2131689927;
    public static final int action_bar = 2131689584;
    public static final int action_bar_activity_content = 2131689472;
    public static final int action_bar_container = 2131689583;
    public static final int action_bar_root = 2131689579;
    public static final int action_bar_spinner = 2131689473;
    public static final int action_bar_subtitle = 2131689556;
    public static final int action_bar_title = 2131689555;
    public static final int action_context_bar = 2131689585;
    public static final int action_divider = 2131689931;
    public static final int action_menu_divider = 2131689474;
    public static final int action_menu_presenter = 2131689475;
    public static final int action_mode_bar = 2131689581;
    public static final int action_mode_bar_stub = 2131689580;
    public static final int action_mode_close_button = 2131689557;
    public static final int activity_chooser_view_content = 2131689558;
    public static final int alertTitle = 2131689568;
    public static final int always = 2131689515;
    public static final int art = 2131689912;
    public static final int beginning = 2131689507;
    public static final int buttonPanel = 2131689574;
    public static final int buttons = 2131689621;
    public static final int cancel_action = 2131689928;
    public static final int checkbox = 2131689576;
    public static final int chronometer = 2131689934;
    public static final int collapseActionView = 2131689516;
    public static final int contentPanel = 2131689569;
    public static final int custom = 2131689573;
    public static final int customPanel = 2131689572;
    public static final int decor_content_parent = 2131689582;
    public static final int default_activity_button = 2131689561;
    public static final int default_control_frame = 2131689911;
    public static final int disableHome = 2131689494;
    public static final int disconnect = 2131689916;
    public static final int edit_query = 2131689586;
    public static final int end = 2131689508;
    public static final int end_padder = 2131689939;
    public static final int expand_activities_button = 2131689559;
    public static final int expanded_menu = 2131689575;
    public static final int home = 2131689483;
    public static final int homeAsUp = 2131689495;
    /**
     * icon here is 2131689563, while AttrIds.icon is 2130771989. Both are plain int, so passing
     * one where the other is expected compiles without complaint.
     */
    public static final int icon = 2131689563;
    public static final int ifRoom = 2131689517;
    public static final int image = 2131689560;
    public static final int info = 2131689938;
    public static final int line1 = 2131689932;
    public static final int line3 = 2131689936;
    public static final int listMode = 2131689491;
    public static final int list_item = 2131689562;
    public static final int media_actions = 2131689930;
    /**
     * The four media_route_ fields have no initializer and are assigned in the static block, so
     * callers read their values at run time. They can't be used as case labels the way their
     * initialized neighbours can.
     */
    public static final int media_route_control_frame;
    public static final int media_route_list;
    public static final int media_route_volume_layout;
    public static final int media_route_volume_slider;
    public static final int middle = 2131689509;
    public static final int multiply = 2131689501;
    public static final int never = 2131689518;
    public static final int none = 2131689496;
    public static final int normal = 2131689492;
    public static final int parentPanel = 2131689565;
    public static final int play_pause = 2131689687;
    public static final int progress_circular = 2131689484;
    public static final int progress_horizontal = 2131689485;
    public static final int radio = 2131689578;
    public static final int route_name = 2131689908;
    public static final int screen = 2131689502;
    public static final int scrollView = 2131689570;
    public static final int search_badge = 2131689588;
    public static final int search_bar = 2131689587;
    public static final int search_button = 2131689589;
    public static final int search_close_btn = 2131689594;
    public static final int search_edit_frame = 2131689590;
    public static final int search_go_btn = 2131689596;
    public static final int search_mag_icon = 2131689591;
    public static final int search_plate = 2131689592;
    public static final int search_src_text = 2131689593;
    public static final int search_voice_btn = 2131689597;
    public static final int select_dialog_listview = 2131689598;
    public static final int settings = 2131689909;
    public static final int shortcut = 2131689577;
    public static final int showCustom = 2131689497;
    public static final int showHome = 2131689498;
    public static final int showTitle = 2131689499;
    public static final int split_action_bar = 2131689489;
    public static final int src_atop = 2131689503;
    public static final int src_in = 2131689504;
    public static final int src_over = 2131689505;
    public static final int status_bar_latest_event_content = 2131689929;
    /**
     * stop is likewise a blank final set in the static block, unlike submit_area and the other
     * initialized fields around it.
     */
    public static final int stop;
    public static final int submit_area = 2131689595;
    public static final int subtitle = 2131689913;
    public static final int tabMode = 2131689493;
    public static final int text = 2131689937;
    public static final int text2 = 2131689935;
    public static final int textSpacerNoButtons = 2131689571;
    public static final int time = 2131689933;
    /**
     * title and subtitle share names with AttrIds fields but hold 2131689564 and 2131689913 here,
     * so qualify them with ViewIds.
     */
    public static final int title = 2131689564;
    public static final int title_bar = 2131689907;
    public static final int title_template = 2131689567;
    public static final int topPanel = 2131689566;
    public static final int up = 2131689490;
    public static final int useLogo = 2131689500;
    public static final int withText = 2131689519;
    public static final int wrap_content = 2131689526;

    static {
        // Runs once when the class is initialized and must assign each of the five blank finals
        // exactly once; the assignments need not follow declaration order.
        media_route_control_frame = 2131689910;
        media_route_list = 2131689906;
        media_route_volume_layout = 2131689914;
        media_route_volume_slider = 2131689915;
        stop = 2131689917;
    }
}

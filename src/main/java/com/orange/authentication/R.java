package com.orange.authentication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

    /**
     * Theme and view attribute IDs. The R$styleable arrays hold these values, so the two classes must
     * stay in sync.
     */
    public static final class attr {
        public static final int actionbarCompatItemHomeStyle = 2130772074;
        public static final int actionbarCompatItemStyle = 2130772073;
        public static final int actionbarCompatProgressIndicatorStyle = 2130772075;
        public static final int actionbarCompatTitleStyle = 2130772072;
        public static final int borderDrawable = 2130772021;
        public static final int maskDrawable = 2130772020;
    }

    /**
     * These ints are resource IDs, not ARGB values. Resolve them through Resources before painting
     * with them.
     */
    public static final class color {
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

    /**
     * Dimension resource IDs. Resources.getDimension and getDimensionPixelSize turn them into
     * device-density pixels; the constant itself is never a size.
     */
    public static final class dimen {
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

    /**
     * Drawable resource IDs. Each value must equal the entry in the resource table compiled into this
     * package. A value edited by hand makes getDrawable load a different image or throw
     * Resources.NotFoundException.
     */
    public static final class drawable {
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

    /**
     * View IDs for findViewById. The same ID may appear in several layouts. findViewById searches only
     * the hierarchy it is called on, so each lookup must start from the view that holds the intended
     * layout.
     */
    public static final class id {
        public static final int add = 2131689637;
        public static final int auth_manager_actionbar_compat = 2131689476;
        public static final int auth_manager_actionbar_compat_custom_view_container = 2131689477;
        public static final int auth_manager_actionbar_compat_item_refresh = 2131689478;
        public static final int auth_manager_actionbar_compat_item_refresh_progress = 2131689479;
        public static final int auth_manager_actionbar_compat_title = 2131689480;
        public static final int auth_manager_menu_refresh = 2131689481;
        public static final int btnInfo1 = 2131689614;
        public static final int btnInfo2 = 2131689618;
        public static final int btnMoreInformations = 2131689632;
        public static final int btnPassword = 2131689617;
        public static final int btnSignInMail = 2131689646;
        public static final int btnSignInMobile = 2131689645;
        public static final int buttons = 2131689621;
        public static final int cancelButton = 2131689622;
        public static final int code = 2131689631;
        public static final int codeLabel = 2131689629;
        public static final int codeLabel2 = 2131689630;
        public static final int custom_view_container = 2131689611;
        public static final int delete = 2131689633;
        public static final int deleteItem = 2131689641;
        public static final int displayName = 2131689640;
        public static final int expandBtn = 2131689643;
        public static final int expandText = 2131689644;
        public static final int helpLostPassword = 2131689625;
        public static final int hintRecognizeMe = 2131689620;
        public static final int icone = 2131689639;
        public static final int identites = 2131689635;
        public static final int identitesContainer = 2131689636;
        public static final int identity_item = 2131689638;
        public static final int login = 2131689642;
        public static final int loginEditText = 2131689613;
        public static final int loginLabel = 2131689612;
        public static final int mobile = 2131689628;
        public static final int mobileLabel = 2131689627;
        public static final int otherAccountLabel = 2131689634;
        public static final int progressBar = 2131689624;
        public static final int pwdEditText = 2131689616;
        public static final int pwdLabel = 2131689615;
        public static final int recognizeMe = 2131689619;
        /**
         * title lies outside the numeric span of its neighbours. IDs carry no order, so code must
         * never compare them or range-check them.
         */
        public static final int title = 2131689564;
        public static final int tokens = 2131689626;
        public static final int validateButton = 2131689623;
    }

    /**
     * Layout IDs for LayoutInflater.inflate or setContentView. Each one must resolve to a layout
     * compiled into this same package.
     */
    public static final class layout {
        public static final int auth_manager_actionbar_compat = 2130968604;
        public static final int auth_manager_actionbar_indeterminate_progress = 2130968605;
        public static final int auth_manager_authentication_explicit = 2130968606;
        public static final int auth_manager_authentication_otp = 2130968607;
        public static final int auth_manager_identities_manager_layout = 2130968608;
        public static final int auth_manager_identity_item = 2130968609;
        public static final int auth_manager_information_layout = 2130968610;
        public static final int auth_manager_login_type_selection_layout = 2130968611;
    }

    /**
     * Raw resource ID. Resources.openRawResource returns its bytes unprocessed as a stream.
     */
    public static final class raw {
        public static final int labkeystore = 2131165185;
    }

    /**
     * String resource IDs for getString or setText. The constant is an ID, not the text: concatenating
     * it prints a number, so call getString first wherever a String is needed.
     */
    public static final class string {
        /**
         * Constant names must match the string resource names exactly. Renaming one here without the
         * resource file breaks compilation of every lookup that uses it.
         */
        public static final int AUTH_MANAGER_ALERT_IDT_AUTHENTICATE = 2131230781;
        public static final int AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITIES = 2131230782;
        public static final int AUTH_MANAGER_ALERT_IDT_DELETE_IDENTITY = 2131230783;
        public static final int AUTH_MANAGER_ALERT_IDT_LOG_OUT = 2131230784;
        public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_EMAIL_SIGN_IN = 2131230785;
        public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_MOBILE_SIGN_IN = 2131230786;
        public static final int AUTH_MANAGER_BTN_ACCOUNT_CHOISE_SIGN_IN = 2131230787;
        public static final int AUTH_MANAGER_BTN_DISCONNECT = 2131230788;
        public static final int AUTH_MANAGER_BTN_MORE_INFOS = 2131230789;
        public static final int AUTH_MANAGER_BTN_NEXT = 2131230790;
        public static final int AUTH_MANAGER_BTN_SIGN_IN = 2131230791;
        /**
         * The AUTH_MANAGER_ERROR_* entries are plain messages. Callers choose which one fits an error;
         * nothing here links an error condition to an ID.
         */
        public static final int AUTH_MANAGER_ERROR_AUTHENTICATION = 2131230792;
        public static final int AUTH_MANAGER_ERROR_BLACKLISTED_MSISDN = 2131230793;
        public static final int AUTH_MANAGER_ERROR_GENERIC_ERROR = 2131230794;
        public static final int AUTH_MANAGER_ERROR_LOGIN = 2131230795;
        public static final int AUTH_MANAGER_ERROR_LOGIN_PASSWORD = 2131230796;
        public static final int AUTH_MANAGER_ERROR_MSISDN = 2131230797;
        public static final int AUTH_MANAGER_ERROR_NO_NETWORK = 2131230798;
        public static final int AUTH_MANAGER_ERROR_OTP_CODE = 2131230799;
        public static final int AUTH_MANAGER_ERROR_OTP_EXPIRED_CODE = 2131230800;
        public static final int AUTH_MANAGER_EXEMPLE_MAIL = 2131230801;
        public static final int AUTH_MANAGER_EXEMPLE_MOBILE = 2131230802;
        public static final int AUTH_MANAGER_EXEMPLE_MOBILE_MAIL = 2131230803;
        public static final int AUTH_MANAGER_HELP_ACCOUNT_CHOISE_MAIN_TEXT = 2131230804;
        public static final int AUTH_MANAGER_HELP_AUTHENTICATE = 2131230805;
        public static final int AUTH_MANAGER_HELP_FORGOTTEN = 2131230806;
        public static final int AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT = 2131230807;
        public static final int AUTH_MANAGER_HELP_IDENTITIES_CHOOSE_ACCOUNT_WITH_IDENTITIES = 2131230808;
        public static final int AUTH_MANAGER_HELP_REQUIRED = 2131230809;
        public static final int AUTH_MANAGER_HELP_SIGN_IN = 2131230810;
        public static final int AUTH_MANAGER_HELP_SIGN_IN_VALUE = 2131230811;
        public static final int AUTH_MANAGER_HELP_USER_NAME = 2131230812;
        public static final int AUTH_MANAGER_HELP_USER_NAME_VALUE = 2131230813;
        public static final int AUTH_MANAGER_HINT_FORGOTTEN = 2131230814;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_COLLECTIVE = 2131230815;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MAIL = 2131230816;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_LOGGED_MOBILE = 2131230817;
        public static final int AUTH_MANAGER_IDENTITIES_TITLE_NOT_LOGGED = 2131230818;
        public static final int AUTH_MANAGER_LABEL_BOTH_LOGIN = 2131230819;
        public static final int AUTH_MANAGER_LABEL_CODE = 2131230820;
        public static final int AUTH_MANAGER_LABEL_EMAIL_LOGIN = 2131230821;
        public static final int AUTH_MANAGER_LABEL_MSISDN_LOGIN = 2131230822;
        public static final int AUTH_MANAGER_LABEL_OTP_CODE = 2131230823;
        public static final int AUTH_MANAGER_LABEL_PASSWORD = 2131230824;
        public static final int AUTH_MANAGER_LABEL_RECOGNIZE_ME = 2131230825;
        public static final int AUTH_MANAGER_TITLE_ACCOUNT_CHOISE = 2131230826;
        public static final int AUTH_MANAGER_TITLE_AUTHENTICATION = 2131230827;
        public static final int STR_CRUSHABLE = 2131230828;
    }

    /**
     * Style and theme IDs, passed to setTheme or to view constructors. setTheme takes effect only if
     * called before the activity inflates its views.
     */
    public static final class style {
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

    public static final class styleable {
        public static final int BezelImageView_borderDrawable = 1;
        /**
         * Array order defines TypedArray indexes: maskDrawable at 0 and borderDrawable at 1, as the
         * index constants beside it state.
         */
        public static final int[] BezelImageView = { R.attr.maskDrawable, R.attr.borderDrawable };
        public static final int BezelImageView_maskDrawable = 0;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatItemHomeStyle = 2;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatItemStyle = 1;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatProgressIndicatorStyle = 3;
        public static final int OrangeAuthenticationManagerTheme_actionbarCompatTitleStyle = 0;
        /**
         * The index constants follow this order: title 0, item 1, home 2, progress 3. Reordering the
         * array without them reads the wrong attribute.
         */
        public static final int[] OrangeAuthenticationManagerTheme = { R.attr.actionbarCompatTitleStyle, R.attr.actionbarCompatItemStyle, R.attr.actionbarCompatItemHomeStyle, R.attr.actionbarCompatProgressIndicatorStyle };
    }
}

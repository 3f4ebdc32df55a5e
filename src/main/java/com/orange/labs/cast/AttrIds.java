/*
 * Holds integer identifiers for theme attributes as public static final int fields of a final
 * class, so callers can name an attribute by field instead of by a bare number. Most fields get
 * their value in the declaration, which makes them compile-time constants that the compiler copies
 * into every class using them. Five fields are blank finals assigned once in the static
 * initializer at the end. Those five are read from this class at run time and can't be used where
 * a constant expression is required. The class declares no methods; its members are static fields
 * only.
 */
package com.orange.labs.cast;

/**
 * Theme attribute resource identifiers.
 */
public final class AttrIds
{
    /**
     * Neighbouring fields need not have neighbouring values. For example, actionBarDivider here is
     * 2130772132, while actionBarPopupTheme two lines below is lower at 2130772126.
     */
    public static final int actionBarDivider = 2130772132;
    /**
     * Because initialized fields like this one are constant variables, their values are copied
     * into the classes that use them. Changing a number here takes effect in a caller only after
     * that caller is recompiled.
     */
    public static final int actionBarItemBackground = 2130772133;
    public static final int actionBarPopupTheme = 2130772126;
    public static final int actionBarSize = 2130772131;
    public static final int actionBarSplitStyle = 2130772128;
    public static final int actionBarStyle = 2130772127;
    public static final int actionBarTabBarStyle = 2130772122;
    public static final int actionBarTabStyle = 2130772121;
    public static final int actionBarTabTextStyle = 2130772123;
    public static final int actionBarTheme = 2130772129;
    public static final int actionBarWidgetTheme = 2130772130;
    public static final int actionButtonStyle = 2130772158;
    public static final int actionDropDownStyle = 2130772154;
    public static final int actionLayout = 2130772068;
    public static final int actionMenuTextAppearance = 2130772134;
    public static final int actionMenuTextColor = 2130772135;
    public static final int actionModeBackground = 2130772138;
    public static final int actionModeCloseButtonStyle = 2130772137;
    public static final int actionModeCloseDrawable = 2130772140;
    public static final int actionModeCopyDrawable = 2130772142;
    public static final int actionModeCutDrawable = 2130772141;
    public static final int actionModeFindDrawable = 2130772146;
    public static final int actionModePasteDrawable = 2130772143;
    public static final int actionModePopupWindowStyle = 2130772148;
    public static final int actionModeSelectAllDrawable = 2130772144;
    public static final int actionModeShareDrawable = 2130772145;
    public static final int actionModeSplitBackground = 2130772139;
    public static final int actionModeStyle = 2130772136;
    public static final int actionModeWebSearchDrawable = 2130772147;
    public static final int actionOverflowButtonStyle = 2130772124;
    public static final int actionOverflowMenuStyle = 2130772125;
    public static final int actionProviderClass = 2130772070;
    public static final int actionViewClass = 2130772069;
    public static final int activityChooserViewStyle = 2130772166;
    public static final int alertDialogButtonGroupStyle = 2130772200;
    public static final int alertDialogCenterButtons = 2130772201;
    public static final int alertDialogStyle = 2130772199;
    public static final int alertDialogTheme = 2130772202;
    public static final int autoCompleteTextViewStyle = 2130772207;
    /**
     * background, backgroundSplit and backgroundStacked each carry a separate value (2130771992,
     * 2130771994, 2130771993). A shared name prefix does not mean a shared identifier.
     */
    public static final int background = 2130771992;
    public static final int backgroundSplit = 2130771994;
    public static final int backgroundStacked = 2130771993;
    public static final int backgroundTint = 2130772248;
    public static final int backgroundTintMode = 2130772249;
    public static final int borderlessButtonStyle = 2130772163;
    public static final int buttonBarButtonStyle = 2130772160;
    public static final int buttonBarNegativeButtonStyle = 2130772205;
    public static final int buttonBarNeutralButtonStyle = 2130772206;
    public static final int buttonBarPositiveButtonStyle = 2130772204;
    public static final int buttonBarStyle = 2130772159;
    public static final int buttonPanelSideLayout = 2130772014;
    public static final int buttonStyle = 2130772208;
    public static final int buttonStyleSmall = 2130772209;
    public static final int checkboxStyle = 2130772210;
    public static final int checkedTextViewStyle = 2130772211;
    public static final int closeIcon = 2130772082;
    public static final int closeItemLayout = 2130772008;
    public static final int collapseContentDescription = 2130772236;
    public static final int collapseIcon = 2130772235;
    public static final int color = 2130772033;
    public static final int colorAccent = 2130772192;
    public static final int colorButtonNormal = 2130772196;
    public static final int colorControlActivated = 2130772194;
    public static final int colorControlHighlight = 2130772195;
    public static final int colorControlNormal = 2130772193;
    public static final int colorPrimary = 2130772190;
    public static final int colorPrimaryDark = 2130772191;
    public static final int colorSwitchThumbNormal = 2130772197;
    public static final int commitIcon = 2130772087;
    public static final int contentInsetEnd = 2130772003;
    public static final int contentInsetLeft = 2130772004;
    public static final int contentInsetRight = 2130772005;
    public static final int contentInsetStart = 2130772002;
    public static final int customNavigationLayout = 2130771995;
    public static final int defaultQueryHint = 2130772081;
    public static final int dialogPreferredPadding = 2130772152;
    public static final int dialogTheme = 2130772151;
    public static final int displayOptions = 2130771985;
    public static final int divider = 2130771991;
    public static final int dividerHorizontal = 2130772165;
    public static final int dividerPadding = 2130772045;
    public static final int dividerVertical = 2130772164;
    public static final int drawableSize = 2130772035;
    public static final int drawerArrowStyle = 2130771969;
    public static final int dropDownListViewStyle = 2130772182;
    public static final int dropdownListPreferredItemHeight = 2130772155;
    public static final int editTextBackground = 2130772172;
    public static final int editTextColor = 2130772171;
    public static final int editTextStyle = 2130772212;
    public static final int elevation = 2130772006;
    public static final int expandActivityOverflowButtonDrawable = 2130772010;
    public static final int externalRouteEnabledDrawable = 2130772066;
    public static final int gapBetweenBars = 2130772036;
    public static final int goIcon = 2130772083;
    public static final int height = 2130771970;
    public static final int hideOnContentScroll = 2130772001;
    public static final int homeAsUpIndicator = 2130772157;
    public static final int homeLayout = 2130771996;
    /**
     * AttrIds.icon (2130771989) is a different number from ViewIds.icon, though the simple name is
     * the same. Both are plain int, so the compiler won't catch one passed in place of the other.
     * A static wildcard import of both classes makes an unqualified icon a compile error.
     */
    public static final int icon = 2130771989;
    public static final int iconifiedByDefault = 2130772079;
    public static final int indeterminateProgressStyle = 2130771998;
    public static final int initialActivityCount = 2130772009;
    /**
     * isLightTheme has no initializer and gets its value in the static block, so it is not a
     * constant variable. Other classes read it at run time instead of inlining it, and it can't be
     * a switch case label or an annotation value.
     */
    public static final int isLightTheme;
    public static final int itemPadding = 2130772000;
    public static final int layout = 2130772078;
    public static final int listChoiceBackgroundIndicator = 2130772189;
    public static final int listDividerAlertDialog = 2130772153;
    public static final int listItemLayout = 2130772018;
    public static final int listLayout = 2130772015;
    public static final int listPopupWindowStyle = 2130772183;
    public static final int listPreferredItemHeight = 2130772177;
    public static final int listPreferredItemHeightLarge = 2130772179;
    public static final int listPreferredItemHeightSmall = 2130772178;
    public static final int listPreferredItemPaddingLeft = 2130772180;
    public static final int listPreferredItemPaddingRight = 2130772181;
    public static final int logo = 2130771990;
    public static final int maxButtonHeight = 2130772234;
    public static final int measureWithLargestChild = 2130772043;
    /**
     * These four media route fields are also blank finals filled by the static block. Unlike the
     * next three initialized fields, they can't appear where a constant expression is required.
     */
    public static final int mediaRouteButtonStyle;
    public static final int mediaRouteConnectingDrawable;
    public static final int mediaRouteOffDrawable;
    public static final int mediaRouteOnDrawable;
    public static final int mediaRoutePauseDrawable = 2130771977;
    public static final int mediaRoutePlayDrawable = 2130771978;
    public static final int mediaRouteSettingsDrawable = 2130771979;
    public static final int multiChoiceItemLayout = 2130772016;
    public static final int navigationContentDescription = 2130772238;
    public static final int navigationIcon = 2130772237;
    public static final int navigationMode = 2130771984;
    public static final int overlapAnchor = 2130772076;
    public static final int paddingEnd = 2130772246;
    public static final int paddingStart = 2130772245;
    public static final int panelBackground = 2130772186;
    public static final int panelMenuListTheme = 2130772188;
    public static final int panelMenuListWidth = 2130772187;
    public static final int popupMenuStyle = 2130772169;
    public static final int popupTheme = 2130772007;
    public static final int popupWindowStyle = 2130772170;
    public static final int preserveIconSpacing = 2130772071;
    public static final int progressBarPadding = 2130771999;
    public static final int progressBarStyle = 2130771997;
    public static final int queryBackground = 2130772089;
    public static final int queryHint = 2130772080;
    public static final int radioButtonStyle = 2130772213;
    public static final int ratingBarStyle = 2130772214;
    public static final int searchHintIcon = 2130772085;
    public static final int searchIcon = 2130772084;
    public static final int searchViewStyle = 2130772176;
    public static final int selectableItemBackground = 2130772161;
    public static final int selectableItemBackgroundBorderless = 2130772162;
    public static final int showAsAction = 2130772067;
    public static final int showDividers = 2130772044;
    public static final int showText = 2130772110;
    public static final int singleChoiceItemLayout = 2130772017;
    public static final int spinBars = 2130772034;
    public static final int spinnerDropDownItemStyle = 2130772156;
    public static final int spinnerStyle = 2130772215;
    public static final int splitTrack = 2130772109;
    public static final int state_above_anchor = 2130772077;
    public static final int submitBackground = 2130772090;
    public static final int subtitle = 2130771986;
    public static final int subtitleTextAppearance = 2130772228;
    public static final int subtitleTextStyle = 2130771988;
    public static final int suggestionRowLayout = 2130772088;
    public static final int switchMinWidth = 2130772107;
    public static final int switchPadding = 2130772108;
    public static final int switchStyle = 2130772216;
    public static final int switchTextAppearance = 2130772106;
    public static final int textAllCaps = 2130772019;
    public static final int textAppearanceLargePopupMenu = 2130772149;
    public static final int textAppearanceListItem = 2130772184;
    public static final int textAppearanceListItemSmall = 2130772185;
    public static final int textAppearanceSearchResultSubtitle = 2130772174;
    public static final int textAppearanceSearchResultTitle = 2130772173;
    public static final int textAppearanceSmallPopupMenu = 2130772150;
    public static final int textColorAlertDialogListItem = 2130772203;
    public static final int textColorSearchUrl = 2130772175;
    public static final int theme = 2130772247;
    public static final int thickness = 2130772040;
    public static final int thumbTextPadding = 2130772105;
    /**
     * title (2130771982) and subtitle here hold values different from ViewIds.title and
     * ViewIds.subtitle, even though the names match.
     */
    public static final int title = 2130771982;
    public static final int titleMarginBottom = 2130772233;
    public static final int titleMarginEnd = 2130772231;
    public static final int titleMarginStart = 2130772230;
    public static final int titleMarginTop = 2130772232;
    public static final int titleMargins = 2130772229;
    public static final int titleTextAppearance = 2130772227;
    public static final int titleTextStyle = 2130771987;
    public static final int toolbarNavigationButtonStyle = 2130772168;
    public static final int toolbarStyle = 2130772167;
    public static final int track = 2130772104;
    public static final int voiceIcon = 2130772086;
    public static final int windowActionBar = 2130772111;
    public static final int windowActionBarOverlay = 2130772113;
    public static final int windowActionModeOverlay = 2130772114;
    public static final int windowFixedHeightMajor = 2130772118;
    public static final int windowFixedHeightMinor = 2130772116;
    public static final int windowFixedWidthMajor = 2130772115;
    public static final int windowFixedWidthMinor = 2130772117;
    public static final int windowMinWidthMajor = 2130772119;
    public static final int windowMinWidthMinor = 2130772120;
    public static final int windowNoTitle = 2130772112;

    static {
        // Runs once when the class is initialized. Java requires each blank final to be assigned
        // exactly once here, so a removed or duplicated assignment fails compilation.
        isLightTheme = 2130771971;
        mediaRouteButtonStyle = 2130771972;
        mediaRouteConnectingDrawable = 2130771974;
        mediaRouteOffDrawable = 2130771975;
        mediaRouteOnDrawable = 2130771976;
    }
}

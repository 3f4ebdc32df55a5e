/*
 * Named int constants, each fixed at compile time and compiled into callers, so changing a value
 * means rebuilding them. Values rise in field order with gaps, and no two fields share one, so a
 * new field's value cannot be taken from its position in the list.
 */
package com.android.toolbox;

public final class StyleRes {
    public static final int AppBaseTheme = 2131361843;

    public static final int Animations = 2131361928;

    public static final int Animations_PopDownMenu = 2131361929;

    public static final int Animations_PopDownMenu_Center = 2131361930;

    public static final int Animations_PopDownMenu_Left = 2131361931;

    public static final int Animations_PopDownMenu_Reflect = 2131361932;

    public static final int Animations_PopDownMenu_Right = 2131361933;

    public static final int Animations_PopUpMenu = 2131361934;

    public static final int Animations_PopUpMenu_Center = 2131361935;

    public static final int Animations_PopUpMenu_Left = 2131361936;

    public static final int Animations_PopUpMenu_Reflect = 2131361937;

    public static final int Animations_PopUpMenu_Right = 2131361938;

    public static final int AppTheme = 2131361939;

    public static final int CustomDialogTheme = 2131361999;

    public static final int CustomDialogTheme_Base = 2131362000;

    public static final int CustomDialogTheme_Base_Transparent = 2131362001;

    public static final int FullScreenCustomDialogTheme = 2131362007;

    public static final int TransparentCustomDialogTheme = 2131362098;
}

package com.orange.authentication;

/**
 * View IDs for findViewById. The same ID may appear in several layouts. findViewById searches only
 * the hierarchy it is called on, so each lookup must start from the view that holds the intended
 * layout.
 */
public final class R$id {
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

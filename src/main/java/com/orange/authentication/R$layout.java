package com.orange.authentication;

/**
 * Layout IDs for LayoutInflater.inflate or setContentView. Each one must resolve to a layout
 * compiled into this same package.
 */
public final class R$layout {
    public static final int auth_manager_actionbar_compat = 2130968604;
    public static final int auth_manager_actionbar_indeterminate_progress = 2130968605;
    public static final int auth_manager_authentication_explicit = 2130968606;
    public static final int auth_manager_authentication_otp = 2130968607;
    public static final int auth_manager_identities_manager_layout = 2130968608;
    public static final int auth_manager_identity_item = 2130968609;
    public static final int auth_manager_information_layout = 2130968610;
    public static final int auth_manager_login_type_selection_layout = 2130968611;
}

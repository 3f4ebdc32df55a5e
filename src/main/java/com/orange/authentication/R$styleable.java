package com.orange.authentication;

public final class R$styleable {
    public static final int BezelImageView_borderDrawable = 1;
    /**
     * Array order defines TypedArray indexes: maskDrawable at 0 and borderDrawable at 1, as the
     * index constants beside it state.
     */
    public static final int[] BezelImageView = { R$attr.maskDrawable, R$attr.borderDrawable };
    public static final int BezelImageView_maskDrawable = 0;
    public static final int OrangeAuthenticationManagerTheme_actionbarCompatItemHomeStyle = 2;
    public static final int OrangeAuthenticationManagerTheme_actionbarCompatItemStyle = 1;
    public static final int OrangeAuthenticationManagerTheme_actionbarCompatProgressIndicatorStyle = 3;
    public static final int OrangeAuthenticationManagerTheme_actionbarCompatTitleStyle = 0;
    /**
     * The index constants follow this order: title 0, item 1, home 2, progress 3. Reordering the
     * array without them reads the wrong attribute.
     */
    public static final int[] OrangeAuthenticationManagerTheme = { R$attr.actionbarCompatTitleStyle, R$attr.actionbarCompatItemStyle, R$attr.actionbarCompatItemHomeStyle, R$attr.actionbarCompatProgressIndicatorStyle };
}

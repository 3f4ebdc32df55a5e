package com.orange.authentication;

/**
 * Theme and view attribute IDs. The R$styleable arrays hold these values, so the two classes must
 * stay in sync.
 */
public final class R$attr {
    public static final int actionbarCompatItemHomeStyle = 2130772074;
    public static final int actionbarCompatItemStyle = 2130772073;
    public static final int actionbarCompatProgressIndicatorStyle = 2130772075;
    public static final int actionbarCompatTitleStyle = 2130772072;
    public static final int borderDrawable = 2130772021;
    public static final int maskDrawable = 2130772020;
}

/*
 * BoundedView_* constants index BoundedView: width at slot 0, height at slot 1.
 */
package com.android.toolbox;

public final class StyleableRes {
    public static final int[] BoundedView = {
            2130772022, 2130772023
    };

    public static final int BoundedView_bounded_height = 1;
    public static final int BoundedView_bounded_width = 0;
}

/*
 * Stand-in for the ShowcaseView library (its obfuscated builder, y), which no registry serves
 * under these names: shows a tutorial text in a bubble under a target view.
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.a.c_2;

public class y {

    private final Activity activity;
    private c_2 target;
    private int textId;
    private boolean hideOnTouchOutside;

    public y(Activity activity) {
        this.activity = activity;
    }

    /** The view to point at. */
    public y a(c_2 target) {
        this.target = target;
        return this;
    }

    /** The text shown. */
    public y a(int textId) {
        this.textId = textId;
        return this;
    }

    /** The theme of the bubble; this stand-in draws one plain style. */
    public y b(int styleId) {
        return this;
    }

    /** A touch outside the bubble closes it. */
    public y b() {
        hideOnTouchOutside = true;
        return this;
    }

    /** The material look; this stand-in has only one look. */
    public y a() {
        return this;
    }

    /** Builds the bubble and shows it under the target. */
    public PopupWindow d() {
        TextView text = new TextView(activity);
        text.setText(textId);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 24, 24, 24);
        PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        popup.setOutsideTouchable(hideOnTouchOutside);
        if (target != null && target.getView().getWindowToken() != null) {
            popup.showAsDropDown(target.getView());
        }
        return popup;
    }
}

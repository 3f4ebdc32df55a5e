package com.orange.authentication.manager.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * Sets up the action bar of an activity. Does nothing when the activity's theme has none.
 */
public class ActionBarHelper {

    /**
     * Layout of a custom view in the action bar: width, height and gravity, plus margins.
     */
    public static class LayoutParams extends ActionBar.LayoutParams {

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }

    private final Activity mActivity;

    ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    private ActionBar getActionBar() {
        return mActivity.getActionBar();
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        if (getActionBar() != null) {
            getActionBar().setCustomView(view, layoutParams);
        }
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        if (getActionBar() != null) {
            getActionBar().setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(enabled);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(enabled);
        }
    }
}

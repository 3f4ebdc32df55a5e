package com.orange.authentication.manager.ui;

import android.app.Activity;

/**
 * Base of the library's screens: a plain Activity (request codes above 16 bits stay allowed)
 * with a helper over its action bar.
 */
public class ActionBarActivity extends Activity {

    private ActionBarHelper mActionBarHelper;

    protected ActionBarHelper getActionBarHelper() {
        if (mActionBarHelper == null) {
            mActionBarHelper = new ActionBarHelper(this);
        }
        return mActionBarHelper;
    }
}

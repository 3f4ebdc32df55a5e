/*
 * Trampoline activity that either restarts the app's entry flow or simply closes, depending on
 * whether its task already holds other activities.
 */
package com.orange.vode.fr.vode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BringToFrontActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As task root, no app screen exists yet, so EntryActivity is launched with the boolean
        // extra marking this origin.
        if (isTaskRoot()) {
            Log.e("BringToFrontActivity", "creating entry activity from BringToFrontActivity");
            Intent i = new Intent(this, EntryActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("BringToFrontActivity", true);
            i.putExtras(b);
            startActivity(i);
            finish();
        } else {
            Log.e("BringToFrontActivity", "finishing myself");
            finish();
        }
    }
}

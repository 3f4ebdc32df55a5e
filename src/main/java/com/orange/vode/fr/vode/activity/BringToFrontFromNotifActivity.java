/*
 * Forwards a notification launch: with no existing task it starts SplashActivity, otherwise it
 * reuses MainActivity, and in both cases it passes along the incoming extras before finishing.
 */
package com.orange.vode.fr.vode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BringToFrontFromNotifActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = null;
        if (isTaskRoot()) {
            Log.e("BringToFrontFromNotifActivity", "creating SplashActivity activity from BringToFrontFromNotif");
            i = new Intent(this, SplashActivity.class);

        } else {
            Log.e("BringToFrontFromNotifActivity", "creating MainActivity activity from BringToFrontFromNotif");
            i = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP pops activities above an existing MainActivity and hands
            // it the intent through onNewIntent instead of creating a new instance.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Bundle b = getIntent().getExtras();
        if (b != null) i.putExtras(b);
        startActivity(i);
        finish();
    }
}

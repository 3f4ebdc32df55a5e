/*
 * Routes a launch to SplashActivity when the task is new, or to MainActivity when one already
 * exists. It copies the launching intent's extras and, if present, its data URI as the
 * "deep_link2" string extra, then finishes itself.
 */
package com.orange.vode.fr.vode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.orange.vode.fr.R;

public class EntryActivity extends Activity {

    private static final String TAG = EntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = null;
        if (isTaskRoot()) {
            Log.e(TAG, "creating SplashActivity activity from entry");
            i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else {
            Log.e(TAG, "creating MainActivity activity from entry");
            i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Intent inotif = getIntent();
        if (inotif != null) {
            Bundle bundle = null;
            if (inotif.getExtras() != null) {
                bundle = inotif.getExtras();
            }

            if (inotif.getDataString() != null) {
                Log.v(TAG, "entry : " + inotif.getDataString());
                // A data URI with no extras still needs a bundle to carry it; with neither extras
                // nor data, nothing is added to the outgoing intent.
                if (bundle == null) bundle = new Bundle();
                bundle.putString("deep_link2", inotif.getDataString());
            }
            if (bundle != null) {
                Log.v(TAG, "entryy : adding extra");
                i.putExtras(bundle);
            }

        }
        startActivity(i);
        // Finishing removes this activity from the back stack, so Back from the target screen does
        // not return here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.entry, menu);
        return true;
    }

}

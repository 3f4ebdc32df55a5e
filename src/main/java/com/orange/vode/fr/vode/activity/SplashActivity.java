/*
 * Splash screen that sets up the session, catalog cache and image manager, starts a ConfigLoadTask
 * with a SplashCallback wrapping this activity, and prepares an intent for MainActivity carrying
 * the launch extras. When the country check arrives, onAllowedCountryChecked stores the result in
 * SessionManager. It then asks CatalogCache for the level-one "vod" categories, with a
 * SplashLoadListener. The orientation is locked to portrait on phones and sensor landscape on
 * tablets. On each resume, ImageManager is configured for the display density and a new
 * SplashHandler is created.
 */
package com.orange.vode.fr.vode.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.toolbox.async.TaskExecutor;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.async.AllowedCountryListener;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.async.ConfigLoadTask;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.image.ImageManager;

public class SplashActivity extends AppCompatActivity implements AllowedCountryListener {

    /**
     * Recreated in every onResume, so it is null until the first resume.
     */
    Handler handler;
    Intent mainIntent;

    /**
     * Static, so it outlives single activities within the process: only the first splash created
     * in a process shows the first-loading text.
     */
    private static boolean firstLaunch = true;

    private int initialState = 0;
    private final int pendingState = 1;

    @Override
    public void onAllowedCountryChecked(boolean checkedAllowedCountry) {
        // The country flag is stored before the catalog load is requested.
        SessionManager.getInstance().setAllowedInCountry(checkedAllowedCountry);
        CatalogCache.getInstance().loadLevelOneCategories("vod", new SplashLoadListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("SplashActivity", "creating MainActivity activity from splash");
        mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP makes Android reuse a MainActivity already in the task and
        // drop the activities above it, rather than stacking a new copy.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mainIntent.putExtras(bundle);
        }

        // The app's session, catalog cache and image engine, which the loads below and every
        // screen use.
        SessionManager.getInstance().init(getApplicationContext());
        CatalogCache.init(getApplicationContext());
        ImageManager.init(getApplicationContext(), "vode", false);

        // Start Config loading
        TaskExecutor.execute(new ConfigLoadTask(getApplicationContext(), new SplashCallback(this)));

        setContentView(R.layout.activity_splash);

        // Lock the screen orientation.
        int orientation;
        // Only PORTRAIT or SENSOR_LANDSCAPE is ever chosen here, so of the later landscape tests
        // only SENSOR_LANDSCAPE can match. On a display 1920 pixels tall, the description gets 480
        // pixels on a tablet and 960 on a phone.
        if (!VODE.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // orientation mirrors the requested value, so the height rule below can test it
            // without reading it back from the window.
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        // View setup based on screen config
        TextView description = (TextView)findViewById(R.id.description);
        TextView loadingText = (TextView)findViewById(R.id.loading_text);
        // firstLaunch is cleared right after use, so later splash instances in the same process
        // keep the layout's default loading text.
        if(firstLaunch == true){
            loadingText.setText(R.string.first_loading_splashscreen);
            firstLaunch = false;
        }
        // find display size
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Set the respective height of the screen based on portrait or landscape mode
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            // Landscape
            description.setHeight((int)(display.getHeight()*.25));
        }else{
            // Portrait
            description.setHeight((int)(display.getHeight()*.5));
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Runs on every resume, after onCreate has called ImageManager.init.
        ImageManager.getInstance().configureForDensity(displayMetrics);
        // A fresh SplashHandler replaces any earlier one on each resume.
        handler = new SplashHandler(this);
    }
}

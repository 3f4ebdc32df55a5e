package com.orange.vode.fr.vode.image;

import android.content.Context;

/**
 * The app's run state, which the main screen reads on back and on resume. init sets it to
 * STATE_RUNNING and then runs the callback, once a network is there.
 */
public class AppState {
    public static final int STATE_RUNNING = 0;
    private static AppState instance = null;
    private int state = STATE_RUNNING;
    private Context context;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void init(Context context, Runnable callback) {
        this.context = context;
        state = STATE_RUNNING;
        callback.run();
    }

    public int getState() {
        return state;
    }
}

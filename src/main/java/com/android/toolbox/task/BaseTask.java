package com.android.toolbox.task;

import android.os.AsyncTask;

/**
 * Base of the app's background tasks. Subclasses call super.doInBackground and
 * super.onPostExecute before their own work, so both are concrete here and do nothing.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}

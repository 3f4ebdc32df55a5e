package com.android.toolbox.d;

import android.os.AsyncTask;

import com.android.toolbox.task.BaseTask;

/**
 * The base task of the tasks that take no parameters (stream and trailer URL, play position,
 * error report). Their doInBackground casts the parameter array to Void[], so execute() hands
 * them an empty Void array.
 */
public abstract class b_2<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {

    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> execute() {
        return execute((Params[]) new Void[0]);
    }
}

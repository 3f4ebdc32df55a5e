package com.android.toolbox.async;

import android.os.AsyncTask;

/**
 * Runs a task on the shared thread pool, so it does not wait behind the tasks queued with
 * execute(); its result still reaches onPostExecute on the main thread. Like execute() on a task
 * without parameters, it hands doInBackground an empty Void array.
 */
public class TaskExecutor {

    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}

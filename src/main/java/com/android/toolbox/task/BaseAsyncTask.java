package com.android.toolbox.task;

/**
 * The same base task under the name the configuration and category tasks use.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {
}

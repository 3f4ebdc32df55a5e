package com.android.toolbox.task;

/**
 * The same executor under the task package.
 */
public class TaskExecutor extends com.android.toolbox.async.TaskExecutor {
}

/*
 * Checks that a task handed to an executor runs its background work off the main thread and
 * delivers its result on it. A second test checks that a task taking no parameters receives an
 * empty Void array, whether it is executed directly or through the executor.
 */
package com.android.toolbox.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.toolbox.d.b_2;
import com.android.toolbox.task.BaseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    /**
     * Captures the thread of each callback and the delivered value, so the test can compare them
     * with the main looper's thread.
     */
    static class RecordingTask extends BaseTask {
        Thread backgroundThread;
        Thread resultThread;
        Object result;

        @Override
        protected Object doInBackground(Object[] params) {
            super.doInBackground(params);
            backgroundThread = Thread.currentThread();
            return "loaded";
        }

        @Override
        protected void onPostExecute(Object value) {
            super.onPostExecute(value);
            resultThread = Thread.currentThread();
            result = value;
        }
    }

    @Test
    public void runsInBackgroundAndDeliversOnMainThread() throws Exception {
        RecordingTask task = new RecordingTask();
        com.android.toolbox.task.TaskExecutor.execute(task);
        // get() blocks until doInBackground has returned. The result callback reaches the main
        // thread only once its looper is idled on the next line, so the fields are read after both
        // steps.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(Looper.getMainLooper().getThread(), task.backgroundThread);
        assertSame(Looper.getMainLooper().getThread(), task.resultThread);
        assertEquals("loaded", task.result);
    }

    /** The no-parameter tasks cast their parameters to Void[], as the app's URL tasks do. */
    static class NoParamTask extends b_2 {
        Object result;

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast throws ClassCastException unless the runtime array is a Void[]. An empty
            // one has length 0, which is the value both tasks must return.
            return ((Void[]) params).length;
        }

        @Override
        protected void onPostExecute(Object value) {
            result = value;
        }
    }

    @Test
    public void noParameterTasksGetAnEmptyVoidArray() throws Exception {
        NoParamTask direct = new NoParamTask();
        direct.execute();
        NoParamTask pooled = new NoParamTask();
        // Unqualified, this name resolves to the TaskExecutor of this test's package, not to the
        // one in the task package used in the test above.
        TaskExecutor.execute(pooled);
        assertEquals(0, direct.get());
        assertEquals(0, pooled.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, direct.result);
    }
}

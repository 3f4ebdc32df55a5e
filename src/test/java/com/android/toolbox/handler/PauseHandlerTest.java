/*
 * Checks MessageHandler's pause mode. While paused, messages and posted runnables are held and
 * released in order on resume, and messages the handler refuses are dropped. When the handler is
 * not paused, everything runs as soon as the looper is idled.
 */
package com.android.toolbox.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.android.toolbox.async.MessageHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseHandlerTest {

    /**
     * JUnit makes a fresh instance for each test, so each test starts with an empty list and an
     * unpaused handler.
     */
    final List<String> delivered = new ArrayList<String>();

    /** Drops message 9 while paused and holds the others. */
    final MessageHandler handler = new MessageHandler() {
        @Override
        protected boolean shouldHandleMessage(Message msg) {
            return msg.what != 9;
        }

        @Override
        protected void onMessageProcessed(Message msg) {
            delivered.add("msg" + msg.what + ":" + msg.arg1);
        }
    };

    final Runnable task = new Runnable() {
        @Override
        public void run() {
            delivered.add("task");
        }
    };

    @Test
    public void holdsMessagesWhilePausedAndDeliversThemOnResume() {
        handler.pause();
        // obtainMessage(1, 7, 0) sets what to 1 and arg1 to 7, which is recorded as "msg1:7".
        handler.sendMessage(handler.obtainMessage(1, 7, 0));
        handler.postSafe(task);
        handler.sendEmptyMessage(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), delivered);

        handler.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Message 9 is missing because it was sent while paused. The next test shows that the same
        // message is delivered when the handler was never paused.
        assertEquals(Arrays.asList("msg1:7", "task"), delivered);
    }

    @Test
    public void deliversAtOnceWhenNotPaused() {
        handler.sendEmptyMessage(9);
        handler.postSafe(task);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("msg9:0", "task"), delivered);
    }
}

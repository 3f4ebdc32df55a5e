/*
 * Writes Logger's calls to Android's Log at the matching level, and only while Logger.enabled is
 * true. Message-only calls take their tag from the caller's source file name and put the caller's
 * method and line before the text. Tagged calls keep the given tag and add that prefix only when
 * Logger.showCaller is set. The caller is found at a fixed depth in a fresh stack trace, so each
 * method must be reached through exactly one Logger static method; adding or removing a layer
 * reports the wrong frame.
 */
package com.android.toolbox;

import android.util.Log;

final class LogcatBackend implements LogBackend {

    /**
     * Returns the message unchanged unless showCaller is on, in which case it becomes, for
     * example, "[onStart:30] ready".
     */
    private String decorate(String message) {
        String decorated = message;
        if (Logger.showCaller) {
            // Depth 4 counts getStackElement, decorate, the backend method and the Logger method,
            // so it lands on the code that called Logger.
            StackTraceElement caller = Logger.getStackElement(4);
            decorated = Logger.formatElement(caller) + " " + message;
        }

        return decorated;
    }

    @Override
    public void trace() {
        // Checked again here, so the backend stays silent even when it is reached without going
        // through Logger's own check.
        if (Logger.enabled) {
            // Depth 3 skips getStackElement, this method and Logger.trace. The whole message is
            // the caller's position, such as "[onCreate:42]", written at debug level.
            StackTraceElement caller = Logger.getStackElement(3);
            String message = Logger.formatElement(caller);

            Log.d(Logger.getFileTag(caller), message);
        }
    }

    @Override
    public void warn(String message) {

        if (Logger.enabled) {
            StackTraceElement element = Logger.getStackElement(3);
            // The prefix is always added in the message-only forms, whatever showCaller says; for
            // example "saved" becomes "[onPause:57] saved", under a tag such as "MainActivity".
            message = Logger.formatElement(element) + " " + message;

            Log.w(Logger.getFileTag(element), message);
        }
    }

    @Override
    public void warn(String tag, String message) {
        if (Logger.enabled) {
            // The given tag is used as it is; only the text may get the caller prefix.
            Log.w(tag, decorate(message));
        }
    }

    @Override
    public void error(String tag, String message, Throwable tr) {
        if (Logger.enabled) {
            // Log.e receives the Throwable, so its stack trace is written after the message.
            Log.e(tag, decorate(message), tr);
        }
    }

    @Override
    public void verbose(String message) {
        if (Logger.enabled) {
            StackTraceElement element = Logger.getStackElement(3);
            message = Logger.formatElement(element) + " " + message;

            Log.v(Logger.getFileTag(element), message);
        }
    }

    @Override
    public void verbose(String tag, String msg) {
        if (Logger.enabled) {
            Log.v(tag, decorate(msg));
        }
    }

    @Override
    public void info(String message) {

        if (Logger.enabled) {
            StackTraceElement element = Logger.getStackElement(3);
            message = Logger.formatElement(element) + " " + message;

            Log.i(Logger.getFileTag(element), message);
        }
    }

    @Override
    public void info(String tag, String message) {
        if (Logger.enabled) {
            Log.i(tag, decorate(message));
        }
    }

    @Override
    public void error(String message) {

        if (Logger.enabled) {
            StackTraceElement element = Logger.getStackElement(3);
            message = Logger.formatElement(element) + " " + message;

            Log.e(Logger.getFileTag(element), message);
        }
    }

    @Override
    public void error(String tag, String message) {
        if (Logger.enabled) {
            Log.e(tag, decorate(message));
        }
    }

    @Override
    public void debug(String message) {

        if (Logger.enabled) {
            StackTraceElement element = Logger.getStackElement(3);
            message = Logger.formatElement(element) + " " + message;

            Log.d(Logger.getFileTag(element), message);
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (Logger.enabled) {
            Log.d(tag, decorate(message));
        }
    }

}

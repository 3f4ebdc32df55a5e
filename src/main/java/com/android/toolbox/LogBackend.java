/*
 * Sink that Logger forwards to. Each level has a message-only form and a tag-plus-message form,
 * error also takes a Throwable, and trace takes nothing.
 */
package com.android.toolbox;

public interface LogBackend {
    public void trace();

    public void warn(String message);

    public void warn(String tag, String message);

    public void error(String tag, String message, Throwable tr);

    public void verbose(String message);

    public void verbose(String tag, String msg);

    public void info(String message);

    public void info(String tag, String message);

    public void error(String message);

    public void error(String tag, String message);

    public void debug(String message);

    public void debug(String tag, String message);

}

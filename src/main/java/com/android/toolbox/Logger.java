/*
 * Static entry points that do nothing unless the public enabled flag is set; otherwise each call
 * is forwarded to a backend that is created on first use and is always a LogcatBackend. That
 * backend reads enabled and showCaller back from here, and uses getStackElement, formatElement and
 * getFileTag to find and label the caller. Those frame depths assume each backend method is called
 * directly from one of these static methods. print and printStack also obey enabled, but they
 * write to standard output instead of the backend.
 */
package com.android.toolbox;

/**
 * Static logging facade that forwards to a {@link LogBackend} while logging is
 * enabled.
 */
public class Logger {
    /**
     * Set only by getInstance and never reset, so the first backend built is kept for every later
     * call.
     */
    private static LogBackend instance = null;

    public static boolean enabled = false;
    public static boolean verboseEnabled = false;
    public static boolean showCaller = false;

    public static LogBackend getInstance() {

        // The backend is built lazily, so with logging off it is never created at all.
        if (instance == null) {
            instance = createBackend();
        }

        return instance;
    }

    public static StackTraceElement getStackElement(int offset) {
        // Index 0 is this method itself, so the offset counts frames above it; an offset past the
        // end of the stack throws ArrayIndexOutOfBoundsException.
        return new Throwable().getStackTrace()[offset];
    }

    public static String formatElement(StackTraceElement trace) {
        // Produces, for example, "[onCreate:42]"; the number is negative when the frame has no
        // line information.
        return "[" + trace.getMethodName() + ":" + trace.getLineNumber() + "]";
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            getInstance().debug(tag, message);
        }
    }

    /**
     * Logs the calling method name and line number.
     */
    public static void trace() {
        if (enabled) {
            getInstance().trace();
        }
    }

    public static String getFileTag(StackTraceElement element) {
        // The file name can be null when the frame lacks it, and in that case null is returned as
        // the tag.
        String tag = element.getFileName();
        if (tag != null) {
            // Drops the extension, so "MainActivity.java" becomes the tag "MainActivity".
            tag = tag.replaceAll(".java", "");
        }
        return tag;
    }

    private static LogBackend createBackend() {
        return new LogcatBackend();
    }

    public static void warn(String message) {
        if (enabled) {
            getInstance().warn(message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            getInstance().warn(tag, message);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            getInstance().verbose(tag, msg);
        }
    }

    public static void info(String message) {
        if (enabled) {
            getInstance().info(message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            getInstance().info(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable tr) {
        if (enabled) {
            getInstance().error(tag, message, tr);
        }
    }

    public static void error(String message) {
        if (enabled) {
            getInstance().error(message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            getInstance().error(tag, message);
        }
    }

    public static void debug(String message) {
        if (enabled) {
            getInstance().debug(message);
        }
    }

    public static void verbose(String message) {
        if (enabled) {
            getInstance().verbose(message);
        }
    }

    public static void print(String message) {
        if (enabled) {
            System.out.println(message);
        }
    }

    public static void printStack(Throwable tr) {
        if (enabled) {
            tr.printStackTrace();
        }
    }

}

/*
 * Static wrappers over android.util.Log: debug and the three-argument error log under the caller's
 * tag, while the one-argument error and logException use TAG.
 */
package com.ralreno.core.util;

/**
 * The app's one log, over android.util.Log.
 */
public class Log {
    public static final String TAG = "oncon";

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void error(Throwable t) {
        // A Throwable whose getMessage is null is logged with the text "null".
        android.util.Log.e(TAG, String.valueOf(t.getMessage()), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static void logException(Throwable t) {
        android.util.Log.w(TAG, t);
    }
}

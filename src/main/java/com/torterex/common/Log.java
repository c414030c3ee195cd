/*
 * Seven static methods mirror android.util.Log's v, d, i, w and e. Each passes its tag, message
 * and any throwable on unchanged, with no level filter or tag change, so the platform logger alone
 * decides what is kept.
 */
package com.torterex.common;

/**
 * SDK logging front: hands every line on to android.util.Log.
 */
public final class Log {
    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}

/*
 * Static wrappers over android.util.Log that drop every message when enabled is false and build
 * each tag as slogger/, then the global tag, a slash and the per-call tag. Methods without a tag
 * parameter use nullTag as the last segment. The format variants call String.format only after the
 * enabled check, so disabled logging skips formatting.
 */
package com.prirovik.zenutilis;

import android.util.Log;

public class SLogger {
    /**
     * Private and never assigned in this class, so it stays null and buildTag appends it as the
     * text null, giving for example slogger/null/nullTag.
     */
    private static String tag;
    private static boolean enabled = true;

    public static void infoTagged(String tag, String msg) {
         if (isEnabled()) {
             Log.i(buildTag(tag), msg);
         }
    }


    public static void warnTagged(String tag, String msg) {
        if (isEnabled()) {
            Log.w(buildTag(tag), msg);
        }
    }


    public static void verbose(String msg) {
         if (isEnabled()) {
             Log.v(buildTag(null), msg);
         }
    }

    public static void verboseFormat(String format, Object... args) {
        if (isEnabled()) {
            String msg = String.format(format, args);
            Log.v(buildTag(null), msg);
        }
    }

    public static void info(String msg) {
         if (isEnabled()) {
             Log.i(buildTag(null), msg);
         }
    }

    public static void infoFormat(String format, Object... args) {
        if (isEnabled()) {
            String msg = String.format(format, args);
            Log.i(buildTag(null), msg);
        }
    }

    public static void warnFormat(String format, Object... args) {
        if (isEnabled()) {
            String msg = String.format(format, args);
            Log.w(buildTag(null), msg);
        }
    }


    public static void error(String msg) {
         if (isEnabled()) {
             Log.e(buildTag(null), msg);
         }
    }


    public static void errorFormat(String format, Object... args) {
        if (isEnabled()) {
            String msg = String.format(format, args);
            Log.e(buildTag(null), msg);
        }
    }


    public static boolean isEnabled() {
        return enabled;
    }


    private static String buildTag(String tag) {
        // The capacity is only a size hint. The extra 32 leaves room for the per-call tag, and the
        // builder grows if that tag is longer.
        StringBuilder sb = new StringBuilder("slogger/".length() + (SLogger.tag == null ? 0 : SLogger.tag.length()) + 32);
        sb.append("slogger/").append(SLogger.tag).append("/");
        sb.append(tag == null ? "nullTag" : tag);
        return sb.toString();
    }
}

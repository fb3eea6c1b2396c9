/*
 * Static helpers that build prefixed, length-capped log tags and pass messages on to
 * android.util.Log; callers use a tag from makeTag with the level methods. Info, warning and error
 * calls always reach Log, while the debug paths are gated and the verbose ones do nothing.
 */
package sa.zalravex.inroster.util;

import android.util.Log;

/**
 * A simple logs utility
 */
public class LogUtils {
    private static final int LOG_LEVEL = 3;
    private static final String LOG_PREFIX = "inroster_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The prefix is 9 characters, so names longer than 14 are cut to their first 13, giving a
     * 22-character tag; for example, EventDetailsActivity becomes inroster_EventDetailsA. A
     * 14-character name stays whole, at 23 characters.
     */
    public static String makeTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeTag(Class cls) {
        return makeTag(cls.getSimpleName());
    }

    public static void LV(String tag, String message) {
    }

    public static void LOGD(final String tag, String message) {
        // Release builds never log here
        if (!"release".equalsIgnoreCase("release")) {
            Log.d(tag, message);
        }
    }

    public static void LV(String tag, String message, Throwable t) {
    }

    /**
     * Logs only when the platform reports DEBUG as enabled for this tag.
     */
    public static void LOGD(final String tag, String message, Throwable t) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message, t);
        }
    }

    public static void LI(final String tag, String message) {
        Log.i(tag, message);
    }

    public static void LI(final String tag, String message, Throwable t) {
        Log.i(tag, message, t);
    }

    public static void LW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LW(final String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void LE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LE(final String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    private LogUtils() {
    }
}

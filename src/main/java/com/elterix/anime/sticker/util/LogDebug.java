package com.elterix.anime.sticker.util;

import android.util.Log;

public class LogDebug {

    // Log rejects a null message, and callers pass e.getMessage(), which may be null.
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}

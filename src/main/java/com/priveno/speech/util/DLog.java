package com.priveno.speech.util;

import android.util.Log;

/**
 * Debug and error logging for the speech classes, over android.util.Log.
 */
public class DLog {
    /**
     * A pass-through, so every speech class logs in one place under its own tag.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

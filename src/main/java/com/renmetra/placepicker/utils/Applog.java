/*
 * Forwards verbose, debug and error messages to android.util.Log under the caller's tag.
 */
package com.renmetra.placepicker.utils;

import android.util.Log;

/**
 * Logs through android.util.Log.
 */
public class Applog {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Formats the message with the arguments when there are any.
     */
    public static void e(String tag, String message, Object... args) {
        // With no arguments the message is logged as is, so a literal % needs no escaping and a
        // null message logs as "null". With arguments it goes through String.format.
        Log.e(tag, args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }
}

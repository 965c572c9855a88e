/*
 * Writes error-level messages to the Android log under the tag the caller gives.
 */
package com.eltetec.tracking.internal.log;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

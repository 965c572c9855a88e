/*
 * Writes debug and info messages to the Android log, always under the JalvaTo tag.
 */
package io.jalvato.internal.log;

import android.util.Log;

public class Logger {
    public static void d(final String message) {
        Log.d("JalvaTo", message);
    }

    public static void i(final String message) {
        Log.i("JalvaTo", message);
    }
}

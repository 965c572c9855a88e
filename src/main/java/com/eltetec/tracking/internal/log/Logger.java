package com.eltetec.tracking.internal.log;

import android.util.Log;

public class Logger2 {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

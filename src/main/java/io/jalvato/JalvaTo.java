/*
 * Entry point that stores the app credentials and records the deep-link address in Config. It
 * decides from a flag in shared preferences whether this is the first start, then loads the device
 * uuid.
 */
package io.jalvato;

import android.content.Context;
import android.content.SharedPreferences;

import io.jalvato.deviceinfo.DeviceInfo;

public class JalvaTo {
    public static String appId;
    public static String appToken;

    /** Called once at app start; scheme and host: the app's deep-link address. */
    public static void init(final Context context, final String appId, final String appToken, final String scheme, final String host) {
        JalvaTo.appId = appId;
        JalvaTo.appToken = appToken;
        final SharedPreferences prefs = context.getSharedPreferences("jalvato", Context.MODE_PRIVATE);
        final Config config = Config.getInstance();
        config.scheme = scheme;
        config.host = host;
        // The first init reads false, so firstTime is true; later inits read the saved flag, so it
        // is false. apply writes in the background, but the in-memory prefs see the change at
        // once.
        config.firstTime = !prefs.getBoolean("started", false);
        prefs.edit().putBoolean("started", true).apply();
        // Any callbacks queued earlier with DeviceInfo.once run during this call.
        DeviceInfo.getInstance().fetch(prefs);
    }
}

/*
 * Reads the Android ID and the advertising ID on a new background thread started by the
 * constructor, then passes both to the callback from that thread. A failed lookup yields a null
 * advertising ID rather than an error.
 */
package com.eltetec.tracking.advertising;

import android.content.Context;
import android.provider.Settings;

import com.eltetec.tracking.EltetecTracking;
import com.eltetec.tracking.internal.log.Logger;

/**
 * @Description Report automatically Android ID and Advertising ID when class is created.
 */

@SuppressWarnings("WeakerAccess")
public class AdIdReporter {
    private final Context context;
    private final EltetecTracking.AdIdCallback callback;

    public AdIdReporter(Context context, EltetecTracking.AdIdCallback callback) {
        this.context = context;
        this.callback = callback;
        // The lookup starts during construction, so the callback can run before the caller has
        // stored the reporter.
        fetchAdInfoAsync();
    }

    private void fetchAdInfoAsync() {
        new Thread(new Runnable() {
            public void run() {
                String androidId = getAndroidId();
                String advertisingId = fetchAdvertisingId();
                callback.onResult(androidId, advertisingId);
            }
        }).start();
    }

    private String getAndroidId() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String fetchAdvertisingId() {
        String advertisingId = null;
        try {
            AdIdClient.AdInfo adInfo = AdIdClient.getAdvertisingInfo(this.context);
            advertisingId = adInfo.getAdvertisingId();
            // Logs the limit flag at error level; the flag is not passed to the callback.
            Logger.e(AdIdReporter.class.getSimpleName(), "limited=" + adInfo.isLimitAdTracking());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertisingId;
    }
}

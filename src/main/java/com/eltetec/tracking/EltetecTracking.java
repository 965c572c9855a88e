/*
 * Declares the callback that receives the Android ID and the advertising ID together.
 */
package com.eltetec.tracking;

public class EltetecTracking {
    public interface AdIdCallback {
        void onResult(String androidId, String advertisingId);
    }
}

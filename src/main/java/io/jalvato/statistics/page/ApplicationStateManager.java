/*
 * Singleton that hands the stored deep-link URL to the callback that matches the current app
 * state.
 */
package io.jalvato.statistics.page;

import android.content.Context;

import io.jalvato.deeplink.DeepLink;

public class ApplicationStateManager {
    private static final ApplicationStateManager instance = new ApplicationStateManager();

    /**
     * The context is ignored, and every caller gets the same instance.
     */
    public static ApplicationStateManager getInstance(final Context context) {
        return instance;
    }

    /** Hands the stored deep link to the install or launch callback. */
    public void setState(final AppActiveState state) {
        // DEEPLINKINSTALL picks the deferred callback and DEEPLINKLAUNCH picks the regular one. If
        // the chosen callback is null, nothing is sent.
        final DeepLink.Callback callback = state == AppActiveState.DEEPLINKINSTALL ? DeepLink.deferredDeeplinkCallback : DeepLink.deeplinkCallback;
        if (callback != null) {
            callback.TrackingLinkResponse(DeepLink.getDeeplinkUrl());
        }
    }
}

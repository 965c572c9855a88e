/*
 * Keeps deep-link state that the SDK shares through static fields: the current link, the two
 * callbacks, the timeout and the context. It also creates DeeplinkFetch objects that resolve an
 * incoming Intent. The constructor stores the context in a static field that getDomainList,
 * isTrackingLink and createIntent later read, so an instance must be built before those static
 * helpers are used. It also collects the device uuid (asynchronously), the screen size and the
 * package name, and getUserAgent joins these into the User-Agent sent with tracking-link requests.
 * URIs are classified two ways: isTrackingLink matches the exact host against the configured
 * domains, and isFromJalvato does a substring test.
 */
package io.jalvato.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import co.ab180.AB.check.Check;

import io.jalvato.JalvaTo;
import io.jalvato.R;
import io.jalvato.deviceinfo.DeviceInfo;
import io.jalvato.internal.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeepLink {
    /**
     * Written through setDeeplinkUrl, which DeeplinkFetch's event step calls. It receives the
     * resolved link on success, or the original tracking url when the fetch fails or times out.
     */
    static String deeplinkUri;
    /**
     * Static, so each new DeepLink replaces it for every static helper. Until one is built it is
     * null, and getDomainList and createIntent would then throw a NullPointerException.
     */
    private static Context context;

    /**
     * Public and static, so the last setter wins across all instances and callers.
     */
    public static Callback deeplinkCallback;
    public static Callback deferredDeeplinkCallback;

    /**
     * In milliseconds. DeeplinkFetch reads it when each fetch starts, both for the overall timer
     * and for the HTTP connect and read timeouts.
     */
    public static int DEFAULT_TRACKINGLINK_TIMEOUT = 3000;

    public interface Callback {
        void TrackingLinkResponse(String deeplink);
    }

    /**
     * Assigned only once DeviceInfo reaches FETCHED. A fetch made before that passes null as the
     * device uuid.
     */
    private String uuid;
    private int screenWidth;
    private int screenHeight;
    private String packageName;
    public static boolean trackJalvatoLinkOnly = false;
    public DeepLink(final Context context) {
        this.context = context;
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        deviceInfo.once(DeviceInfo.State.FETCHED, () -> {
            uuid = deviceInfo.getUUID();
        });
        fetchScreenSize(context);
        fetchPackageName(context);
    }

    /**
     * Each call builds a new DeeplinkFetch, which starts working inside its constructor. The
     * User-Agent is rebuilt from the stored fields on every call.
     */
    public DeeplinkFetch fetch(final Intent intent) {
        return new DeeplinkFetch(intent, uuid, getUserAgent(), this.context);
    }

    /**
     * Writes the static field, so the new value applies to every instance and every later fetch,
     * not only to this object.
     */
    public void setHandleTrackingLinkTimeout(final int milliseconds) {
        DEFAULT_TRACKINGLINK_TIMEOUT = milliseconds;
    }
    public static boolean isTrackingLink(final String uri) {
        if (Check.isNullOrEmpty(uri)) {
            return false;
        }

        String host = Uri.parse(uri).getHost();
        if (Check.isNullOrEmpty(host)) {
            return false;
        }

        List<String> list = getDomainList();

        for (String v : list) {
            if (host.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh mutable list on each call: the custom domains from the string-array resource,
     * followed by appId + ".deeplink.page". Changes to appId therefore show up on the next check.
     */
    public static List<String> getDomainList() {
        String[] customDomains = context.getResources().getStringArray(R.array.co_ab180_jalvato_trackinglink_customDomains);
        List<String> defaultDomain = new ArrayList<>(Arrays.asList(customDomains));
        defaultDomain.add(JalvaTo.appId+".deeplink.page");

        return defaultDomain;
    }

    /**
     * Setting the package limits resolution to this app's own activities. The same parsed URI is
     * given both in the constructor and through setData.
     */
    public static Intent createIntent(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setData(Uri.parse(url));
        intent.setPackage(context.getPackageName());

        return intent;
    }

    /**
     * True only for a VIEW intent that carries data, was not relaunched from history and has no
     * true "jalvato_deeplink" extra.
     */
    public static boolean hadOpened(Activity activity) {
        return activity.getIntent() != null &&
                Intent.ACTION_VIEW.equals(activity.getIntent().getAction()) &&
                (activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY &&
                activity.getIntent().getDataString() != null &&
                activity.getIntent().getBooleanExtra("jalvato_deeplink", false) == false;
    }

    /**
     * This is a plain substring test on the whole string, not on the host. Any uri containing
     * "jalvato" or "udl" anywhere counts.
     */
    public static boolean isFromJalvato(final String uri) {
        if (uri == null) {
            return false;
        }

        //IS_REFERRER
        if (uri.contains("jalvato_referrer") || uri.contains("jalvato.io") || uri.contains("jalvato") || uri.contains("udl")) {
            Logger.d("this uri is from Jalvato");
            return true;
        }
        Logger.i("this uri is not from Jalvato : " + uri);
        return false;
    }

    /**
     * Any exception while reading the intent is treated as not from Jalvato.
     */
    public static boolean isFromJalvato(final Intent intent) {
        try {
            //IS_JALVATO_LINK
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
                // Applies the substring test to the data string, so a tracking host and a plain
                // link containing the word are treated alike.
                if (isFromJalvato(intent.getDataString())) {
                    Logger.d("this Intent is from Jalvato");
                    return true;
                }
            }
            Logger.i("this Intent is not from Jalvato");
            return false;

        } catch (final Exception e) {
            return false;
        }
    }

    public static void trackJalvatoLinkOnly() {
        trackJalvatoLinkOnly = true;
    }

    public static void setDeeplinkUrl(final String uri) {
        DeepLink.deeplinkUri = uri;
    }

    public static String getDeeplinkUrl() {
        return DeepLink.deeplinkUri;
    }

    public void setDeeplinkCallback(final Callback callback) {
        DeepLink.deeplinkCallback = callback;
    }

    public void setDeferredDeeplinkCallback(final Callback callback) {
        DeepLink.deferredDeeplinkCallback = callback;
    }

    /**
     * Example: "Jalvato_Android_SDK/1.7.5 (Android 9; <manufacturer>; locale en-US; timezone
     * UTC; width 1080; height 1920; com.example.app)".
     */
    private String getUserAgent() {
        String osInfo = " (Android " + Build.VERSION.RELEASE + "; ";
        String deviceInfo = Build.MANUFACTURER + "; ";
        // An empty country gives a value such as "en-" in the agent string.
        String localeInfo = "locale " + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() + "; ";
        String timezoneInfo = "timezone " + TimeZone.getDefault().getID() + "; ";
        String widthInfo = "width " + screenWidth  + "; ";
        String heightInfo = "height " + screenHeight  + "; ";
        String packageInfo = packageName + ")";

        return "Jalvato_Android_SDK/1.7.5" + osInfo + deviceInfo + localeInfo + timezoneInfo + widthInfo + heightInfo + packageInfo;
    }

    /**
     * Prefers the name reported by PackageInfo. On any exception it falls back to the context's
     * own package name.
     */
    private void fetchPackageName(Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            packageName = packageInfo.packageName;
        } catch (Exception e) {
            packageName = context.getPackageName();
        }
    }

    /**
     * Metrics are filled first so that both fallback paths can use them. From API 17 the real size
     * includes system bars. On API 14 to 16 the raw size is read by reflection, and any reflection
     * failure falls back to metrics. Earlier versions use metrics only, which can exclude
     * decorations.
     */
    private void fetchScreenSize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            display.getRealSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                screenWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                screenHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        } else {
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    public interface Filter {
        boolean filter(Context context, DeepLink deeplink);
    }

    public interface Handler {
        void onLink(Context context, DeepLink deeplink);
    }
}

/*
 * Turns the link carried by a VIEW Intent into a final deep-link string and reports it through
 * Fetch's success, error or complete. Links whose host is a tracking domain trigger an HTTP GET on
 * a single-thread executor, and the body's "deeplink" JSON field becomes the result. This request
 * races a Timer that reports a timeout after DeepLink.DEFAULT_TRACKINGLINK_TIMEOUT. Other links
 * are resolved synchronously in the constructor. A "deeplink_fetched" extra on the intent stops
 * the same Intent object from being fetched twice. Each tracking-link outcome also calls
 * occurringEvent, which records the link and sets the app state for a deep-link install or launch.
 */
package io.jalvato.deeplink;

import android.content.Context;
import android.content.Intent;

import co.ab180.AB.basic.Reference;
import co.ab180.AB.basic.TimerTask;
import co.ab180.AB.check.Check;
import co.ab180.AB.concurrent.Fetch;
import co.ab180.AB.utils.URLUtils;

import io.jalvato.JalvaTo;
import io.jalvato.Config;
import io.jalvato.internal.networking.ABResponse;
import io.jalvato.internal.tasks.JalvaToExecutor;
import io.jalvato.statistics.page.AppActiveState;
import io.jalvato.statistics.page.ApplicationStateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * All work starts in the constructor, so the returned object is already running, or already
 * finished, when the caller receives it.
 */
public class DeeplinkFetch extends Fetch<String> {
    DeeplinkFetch(final Intent intent, final String uuid, final String userAgent, final Context context) {
        // A null url means the intent is not a usable VIEW intent. The fetch then completes
        // without any success or error value.
        final String url = fetchURL(intent);

        if (url == null) {
            complete();
        } else {
            // Read once here, so the background tasks use the values captured when the fetch
            // started.
            final String scheme = Config.getInstance().getScheme();
            final String host = Config.getInstance().getHost();

            if (DeepLink.isTrackingLink(url)) {
                // The extra is written onto the caller's Intent object, so a later fetch of that
                // same object completes at once without a second request.
                if (intent.getBooleanExtra("deeplink_fetched", false)) {
                    complete();
                } else {
                    intent.putExtra("deeplink_fetched", true);

                    // A single thread runs the three tasks in submission order: request, parse,
                    // deliver. Each task reads the Reference filled by the one before it.
                    // shutdownNow after a failure drops the queued later tasks, so success is not
                    // also called. Every ending cancels the timer and shuts the executor down, so
                    // no thread outlives the fetch.
                    final ExecutorService service = Executors.newSingleThreadScheduledExecutor();

                    final Timer timer = new Timer();
                    // Runs once after the timeout and reports an error only while no result has
                    // been set (state NONE), so a fetch that already ended is left alone. It
                    // passes the tracking url on, because no resolved link exists yet.
                    timer.schedule(new TimerTask(new Runnable() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (state == Fetch.State.NONE) {
                                error(DeeplinkError.DEEPLINK_FETCH_TIMEOUT);

                                occurringEvent(url, intent, context);

                                service.shutdownNow();
                            }
                        }
                    }), DeepLink.DEFAULT_TRACKINGLINK_TIMEOUT);

                    // Holds the response body for the parse task. It stays null if the request
                    // fails, but that failure path shuts the executor down before parsing runs.
                    final Reference<String> response = new Reference<>();
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final ABResponse v = request(createRequestURL(url, uuid), userAgent);
                                // Only 2xx counts as success. Any other status is turned into an
                                // exception so it shares the IO-failure path. For example, a 404
                                // reports DEEPLINK_FETCH_OTHER.
                                if (200 <= v.status && v.status < 300) {
                                    response.value = v.body;
                                } else {
                                    throw new Exception();
                                }
                            } catch (Exception e) {
                                error(DeeplinkError.DEEPLINK_FETCH_OTHER);

                                occurringEvent(url, intent, context);

                                timer.cancel();
                                service.shutdownNow();
                            }
                        }
                    });

                    final Reference<String> deeplink = new Reference<>();
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A body that is not JSON, has no "deeplink" field or has an empty
                                // value takes the same failure path.
                                final String v = new JSONObject(response.value).getString("deeplink");
                                if (Check.isNullOrEmpty(v)) {
                                    throw new Exception();
                                } else {
                                    // Links that look like Jalvato links are rebuilt with the
                                    // configured scheme and host. Others are delivered unchanged.
                                    deeplink.value = DeepLink.isFromJalvato(v) ? URLUtils.createURL(scheme, host, v) : v;
                                }
                            } catch (Exception e) {
                                error(DeeplinkError.DEEPLINK_FETCH_OTHER);

                                occurringEvent(url, intent, context);

                                timer.cancel();
                                service.shutdownNow();
                            }
                        }
                    });
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Reached only when both earlier tasks ran without failing. Plain
                            // shutdown is enough here because nothing else is queued.
                            success(deeplink.value);

                            // Records the resolved link, not the tracking url that was requested.
                            occurringEvent(deeplink.value, intent, context);

                            timer.cancel();
                            service.shutdown();
                        }
                    });
                }
            } else {
                // Non-tracking links make no network call. They are rebuilt or passed through by
                // the same rule as the parse step, and success fires before the constructor
                // returns. occurringEvent is not run on this path.
                final String deeplink = DeepLink.isFromJalvato(url) ? URLUtils.createURL(scheme, host, url) : url;
                success(deeplink);
            }
        }
    }

    /**
     * Sends a GET carrying the SDK token and user agent, with connect and read each bounded by the
     * shared timeout. A status of 400 or more is read from the error stream, so the body comes
     * back with its status instead of throwing. The connection is disconnected in finally whether
     * reading succeeds or throws.
     */
    private static ABResponse request(final String uri, final String userAgent) throws IOException {
        ABResponse v = null;

        HttpURLConnection conn = null;
        try {
            final URL url = new URL(uri);

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");

            conn.setRequestProperty("Authorization", "JALVATO-SDK-TOKEN " + JalvaTo.appToken);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Accept-Encoding", "utf-8");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", userAgent);
            conn.setConnectTimeout(DeepLink.DEFAULT_TRACKINGLINK_TIMEOUT);
            conn.setReadTimeout(DeepLink.DEFAULT_TRACKINGLINK_TIMEOUT);

            final int status = conn.getResponseCode();
            final InputStream inStream;
            if (400 <= status) {
                inStream = conn.getErrorStream();
            } else {
                inStream = conn.getInputStream();
            }
            // Lines are joined without their terminators. A multi-line JSON body still parses,
            // because newlines are only whitespace in JSON.
            BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
            String inputLine;
            StringBuilder responseBuffer = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                responseBuffer.append(inputLine);
            }
            in.close();

            v = new ABResponse(status, responseBuffer.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return v;
    }

    /**
     * Uses the same VIEW, data and not-from-history conditions as DeepLink.hadOpened, but ignores
     * the "jalvato_deeplink" extra. It also rejects an empty data string.
     */
    private static String fetchURL(final Intent intent) {
        String v = null;
        if (intent != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) &&
                    intent.getDataString() != null &&
                    (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
                final String dataString = intent.getDataString();
                if (Check.isNullOrEmpty(dataString) == false) {
                    v = dataString;
                }
            }
        }

        return v;
    }

    /**
     * Forces the https scheme, then appends ad_type=server_to_server_click and the device uuid as
     * query parameters. The uuid may be null if device info was not fetched yet.
     */
    private static String createRequestURL(final String url, final String uuid) {
        return URLUtils.addParameter(URLUtils.addParameter(URLUtils.forceScheme(url, "https"),
                "ad_type",
                "server_to_server_click"),
                "device_uuid",
                uuid);
    }

    /**
     * Runs on JalvaToExecutor, so the timer thread and the executor thread can both call it. It
     * stores the given link as DeepLink's current URL. It then sets DEEPLINKINSTALL when Config
     * reports a first run, otherwise DEEPLINKLAUNCH. Callers pass the resolved link on success and
     * the tracking url on failure or timeout.
     */
    private void occurringEvent(final String deferredDeeplink, final Intent intent, final Context context) {
        JalvaToExecutor.run(new Runnable() {
            @Override
            public void run() {
                DeepLink.setDeeplinkUrl(deferredDeeplink);
                if(Config.getInstance().isFirstTime()) {
                    ApplicationStateManager.getInstance(context).setState(AppActiveState.DEEPLINKINSTALL);
                } else {
                    ApplicationStateManager.getInstance(context).setState(AppActiveState.DEEPLINKLAUNCH);
                }
            }
        });
    }
}

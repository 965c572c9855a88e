/*
 * Tests DeepLink.fetch against a local HTTPS TrackingLinkServer that maps paths to target links.
 * setUp starts the stub, registers /promo, initializes JalvaTo with scheme myapp and host open,
 * and builds a DeepLink. tearDown resets the static timeout, callbacks and stored URL that tests
 * change. fetch joins the listener's state, value and error into one string and waits at most 10
 * s.
 */
package io.jalvato;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.jalvato.deeplink.DeepLink;
import io.jalvato.deviceinfo.DeviceInfo;

import java.util.concurrent.CompletableFuture;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.deeplink.TrackingLinkServer;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TrackingLinkServer stub;
    private String base;
    private DeepLink deepLink;

    @Before
    public void setUp() throws Exception {
        stub = new TrackingLinkServer(0, System.getProperty("javax.net.ssl.trustStore"), "changeit", "tok");
        stub.links.put("/promo", "shop://sale");
        // Uses the domain that DeepLink treats as a tracking-link domain, with the stub's port.
        base = "https://demo.deeplink.page:" + stub.server.getAddress().getPort();
        JalvaTo.init(context, "demo", "tok", "myapp", "open");
        deepLink = new DeepLink(context);
    }

    @After
    public void tearDown() {
        stub.server.stop(0);
        // Resets the static timeout and callbacks so one test's settings do not carry into the
        // next.
        DeepLink.DEFAULT_TRACKINGLINK_TIMEOUT = 3000;
        DeepLink.deeplinkCallback = DeepLink.deferredDeeplinkCallback = null;
        DeepLink.setDeeplinkUrl(null);
    }

    private String fetch(Intent intent) throws Exception {
        CompletableFuture<String> f = new CompletableFuture<>();
        deepLink.fetch(intent).listen((state, value, error) -> f.complete(state + " " + value + " " + error));
        return f.get(10, SECONDS);
    }

    private String fetch(String url) throws Exception {
        return fetch(DeepLink.createIntent(url));
    }

    @Test
    public void trackingLinkOnInstallThenLaunch() throws Exception {
        CompletableFuture<String> install = new CompletableFuture<>(), launch = new CompletableFuture<>();
        deepLink.setDeferredDeeplinkCallback(install::complete);
        deepLink.setDeeplinkCallback(launch::complete);
        assertEquals("SUCCESS shop://sale null", fetch(base + "/promo"));
        assertEquals("shop://sale", install.get(10, SECONDS));
        assertEquals("shop://sale", DeepLink.getDeeplinkUrl());
        // The request carries the SDK user agent, and its query ends with the device uuid from
        // DeviceInfo.
        assertTrue(stub.userAgent.startsWith("Jalvato_Android_SDK/"));
        String uuid = DeviceInfo.getInstance().getUUID();
        assertTrue(stub.query.endsWith("&device_uuid=" + uuid));

        JalvaTo.init(context, "demo", "tok", "myapp", "open"); // the app's next start
        stub.links.put("/promo", "https://go.jalvato.io/sale");
        assertEquals("SUCCESS myapp://open/sale null", fetch(base + "/promo"));
        assertEquals("myapp://open/sale", launch.get(10, SECONDS));
        // The uuid stays the same across starts, because it is read back from prefs.
        assertTrue(stub.query.endsWith("&device_uuid=" + uuid));
    }

    @Test
    public void failuresGiveOtherOrTimeout() throws Exception {
        stub.links.put("/empty", "");
        // An unknown path and an empty target both give DEEPLINK_FETCH_OTHER. A stub delay of 1000
        // ms against a 200 ms timeout gives DEEPLINK_FETCH_TIMEOUT.
        assertEquals("ERROR null DEEPLINK_FETCH_OTHER", fetch(base + "/unknown"));
        assertEquals("ERROR null DEEPLINK_FETCH_OTHER", fetch(base + "/empty"));
        stub.delay = 1000;
        deepLink.setHandleTrackingLinkTimeout(200);
        assertEquals("ERROR null DEEPLINK_FETCH_TIMEOUT", fetch(base + "/promo"));
    }

    @Test
    public void plainNoOrRepeatedLink() throws Exception {
        assertEquals("SUCCESS shop://item?id=7 null", fetch("shop://item?id=7"));
        assertEquals("SUCCESS myapp://open/item?id=7 null", fetch("https://go.jalvato.io/item?id=7"));
        assertEquals("COMPLETE null null", fetch(new Intent(Intent.ACTION_VIEW)));
        Intent intent = DeepLink.createIntent(base + "/promo");
        assertEquals("SUCCESS shop://sale null", fetch(intent));
        assertEquals("COMPLETE null null", fetch(intent));
    }

    @Test
    public void helpers() {
        // demo.deeplink.page is the one tracking-link domain listed.
        assertEquals("[demo.deeplink.page]", DeepLink.getDomainList().toString());
        assertTrue(DeepLink.isTrackingLink(base + "/promo"));
        assertFalse(DeepLink.isTrackingLink("shop://item"));

        Intent intent = DeepLink.createIntent("shop://item");
        // createIntent targets this app's own package. hadOpened is true for an activity holding
        // such an intent and false for one without.
        assertEquals(context.getPackageName(), intent.getPackage());
        Activity activity = new Activity();
        activity.setIntent(intent);
        assertTrue(DeepLink.hadOpened(activity));
        assertFalse(DeepLink.hadOpened(new Activity()));

        assertFalse(DeepLink.isFromJalvato(intent));
        assertTrue(DeepLink.isFromJalvato(DeepLink.createIntent("https://go.jalvato.io/item")));
    }
}

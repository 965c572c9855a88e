/*
 * Robolectric tests for AdIdClient and AdIdReporter against a stub advertising-ID service
 * installed into the app. The service connection is delivered on the main looper, so the work runs
 * on other threads while await idles that looper. await also unwraps a task's failure into its own
 * exception.
 */
package com.eltetec.tracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

import com.eltetec.tracking.advertising.AdIdClient;
import com.eltetec.tracking.advertising.AdIdReporter;

import java.io.IOException;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.adid.AdIdService;

@RunWith(RobolectricTestRunner.class)
public class AdIdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Idles the main looper (which delivers onServiceConnected) until f is done. */
    private <T> T await(Future<T> f) throws Exception {
        // Idling stops after 10 s. f.get then waits at most one more second and throws
        // TimeoutException if the task is still not done.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!f.isDone() && System.nanoTime() < end) shadowOf(getMainLooper()).idle();
        try {
            return f.get(1, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Rethrows the task's own exception, so assertThrows can match its type.
            throw (Exception) e.getCause();
        }
    }

    private AdIdClient.AdInfo lookup() throws Exception {
        // The lookup runs on a new thread, because a call from the main thread throws
        // IllegalStateException, as errors shows.
        FutureTask<AdIdClient.AdInfo> t = new FutureTask<>(() -> AdIdClient.getAdvertisingInfo(app));
        new Thread(t).start();
        return await(t);
    }

    private String[] report() throws Exception {
        CompletableFuture<String[]> f = new CompletableFuture<>();
        // The third value records whether the callback ran on the main thread; the first test
        // expects "false".
        new AdIdReporter(app, (a, b) -> f.complete(new String[] {a, b,
                "" + (Thread.currentThread() == getMainLooper().getThread())}));
        return await(f);
    }

    @Test
    public void reporterGivesAndroidIdAndAdId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        AdIdService.install(app, "ad-42", false);
        assertArrayEquals(new String[] {"a1b2", "ad-42", "false"}, report());
    }

    @Test
    public void clientReturnsIdAndLimitFlag() throws Exception {
        AdIdService.install(app, "ad-7", true);
        AdIdClient.AdInfo info = lookup();
        assertEquals("ad-7", info.getAdvertisingId());
        assertTrue(info.isLimitAdTracking());
    }

    @Test
    public void errors() throws Exception {
        // Called on the main thread, the client refuses with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> AdIdClient.getAdvertisingInfo(app));
        // With no service installed, the lookup fails with NameNotFoundException and starts no
        // service.
        assertThrows(NameNotFoundException.class, this::lookup);
        assertNull(shadowOf(app).getNextStartedService());
        AdIdService.install(app, "ad-7", false);
        // An installed service that cannot be bound gives IOException, and the reporter then
        // passes a null advertising ID.
        shadowOf(app).declareActionUnbindable(AdIdService.START);
        assertThrows(IOException.class, this::lookup);
        assertNull(report()[1]);
    }
}

/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread shared by
 * the whole process.
 */
package io.jalvato.internal.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JalvaToExecutor {
    private static final ExecutorService service = Executors.newSingleThreadExecutor();

    public static void run(final Runnable runnable) {
        service.execute(runnable);
    }
}

/*
 * Singleton that loads or creates a uuid kept in preferences and lets callers delay work until it
 * is loaded. once runs a Runnable at once if the state already matches, or queues it. fetch sets
 * FETCHED and runs the queue. Both are synchronized, so no Runnable can slip in between the check
 * and the add.
 */
package io.jalvato.deviceinfo;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {
    public enum State { NONE, FETCHED }

    private static final DeviceInfo instance = new DeviceInfo();

    private State state = State.NONE;
    private String uuid;
    private final List<Runnable> waiting = new ArrayList<>();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /** Reads or makes the uuid kept in prefs. */
    public synchronized void fetch(final SharedPreferences prefs) {
        // A new random uuid is used only when prefs hold none, and writing it back keeps it the
        // same on later starts.
        uuid = prefs.getString("uuid", UUID.randomUUID().toString());
        prefs.edit().putString("uuid", uuid).apply();
        state = State.FETCHED;
        // Queued runnables run on the thread that calls fetch, while it holds this lock.
        for (Runnable r : waiting) {
            r.run();
        }
        waiting.clear();
    }

    /**
     * Runs r now if the current state equals the requested one; otherwise r waits for the next
     * fetch.
     */
    public synchronized void once(final State state, final Runnable r) {
        if (this.state == state) {
            r.run();
        } else {
            waiting.add(r);
        }
    }

    /**
     * Null until fetch has run.
     */
    public String getUUID() {
        return uuid;
    }
}

/*
 * Adapts a plain Runnable into a java.util.TimerTask; run delegates straight to it.
 */
package co.ab180.AB.basic;

public class TimerTask extends java.util.TimerTask {
    private final Runnable runnable;

    public TimerTask(final Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}

/*
 * One-shot outcome for subclasses to produce and callers to receive. settle and listen share the
 * instance lock, so a listener registered before settling is stored and invoked by settle. One
 * registered after settling gets the stored outcome at once.
 */
package co.ab180.AB.concurrent;

/** Settled by the first of success, error, complete. */
public class Fetch<T> {
    public enum State { NONE, SUCCESS, ERROR, COMPLETE }

    public interface Listener<T> {
        void onResult(State state, T value, Object error);
    }

    protected volatile State state = State.NONE;
    private T value;
    private Object error;
    /**
     * Holds one listener; a second listen before settling replaces the first.
     */
    private Listener<T> listener;

    protected void success(final T v) {
        settle(State.SUCCESS, v, null);
    }

    protected void error(final Object e) {
        settle(State.ERROR, null, e);
    }

    protected void complete() {
        settle(State.COMPLETE, null, null);
    }

    private synchronized void settle(final State s, final T v, final Object e) {
        // Later settles are dropped, so an error after a success changes nothing.
        if (state == State.NONE) {
            value = v;
            error = e;
            state = s;
            if (listener != null) {
                listener.onResult(s, v, e);
            }
        }
    }

    /** The listener is called on the settling thread, or at once if settled. */
    public synchronized void listen(final Listener<T> listener) {
        if (state == State.NONE) {
            this.listener = listener;
        } else {
            listener.onResult(state, value, error);
        }
    }
}

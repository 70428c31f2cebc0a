package app.tasks;

/**
 * Handle of a scheduled callback; future is the ScheduledFuture that cancels it.
 */
public final class ScheduledResult {
    public final Object future;

    public ScheduledResult(Object future, int kind) {
        this.future = future;
    }
}

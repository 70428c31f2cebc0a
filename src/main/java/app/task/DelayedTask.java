package app.task;

/**
 * Work that can be (re)scheduled after a delay in milliseconds.
 */
public interface DelayedTask {
    void schedule(long delayMs);
}

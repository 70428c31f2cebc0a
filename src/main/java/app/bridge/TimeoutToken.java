/*
 * Immutable holder of a long timeout handle, compared by identity.
 */
package app.bridge;

public final class TimeoutToken {
    public final long handle;
    public TimeoutToken(long handle) { this.handle = handle; }
}

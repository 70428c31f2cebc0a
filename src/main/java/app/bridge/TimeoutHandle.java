/*
 * Pairs two untyped objects, first and second, both fixed at construction.
 */
package app.bridge;

public final class TimeoutHandle {
    public final Object first; public final Object second;
    public TimeoutHandle(Object first, Object second) { this.first = first; this.second = second; }
}

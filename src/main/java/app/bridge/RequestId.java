/*
 * Immutable wrapper around a long id. It defines no equals, so instances compare by identity.
 */
package app.bridge;

public final class RequestId {
    public final long id;
    public RequestId(long id) { this.id = id; }
}

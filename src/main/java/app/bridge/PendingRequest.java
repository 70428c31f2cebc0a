/*
 * Holds the state of one permission request in flight: its key, the permission stage it waits on,
 * the listener to call when it settles, and an optional timeout handle. equals and hashCode use
 * all four fields, so two instances whose stage or timeout handle differ are unequal.
 */
package app.bridge;

public final class PendingRequest {
    public final RequestKey request;
    public PermissionType stage;
    public final RequestSettledListener onSettled;
    /**
     * Null until a timeout is set. hashCode counts a null handle as 0.
     */
    public TimeoutHandle timeoutHandle;
    public PendingRequest(RequestKey request, RequestSettledListener onSettled) { this.request = request; this.stage = PermissionType.NOTIFICATION; this.onSettled = onSettled; this.timeoutHandle = null; }
    @Override public final boolean equals(Object o) { if (this == o) return true; if (!(o instanceof final PendingRequest other)) return false; if (!this.request.equals(other.request)) return false; if (this.stage != other.stage) return false; if (!this.onSettled.equals(other.onSettled)) return false; if (!kotlin.jvm.internal.Intrinsics.areEqual(this.timeoutHandle, other.timeoutHandle)) return false; return true; }
    @Override public final int hashCode() { int result = this.request.hashCode(); result = 31 * result + this.stage.hashCode(); result = 31 * result + this.onSettled.hashCode(); result = 31 * result + ((this.timeoutHandle == null) ? 0 : this.timeoutHandle.hashCode()); return result; }
    @Override public final String toString() { return "PendingRequest(request=" + this.request + ", stage=" + this.stage + ", onSettled=" + this.onSettled + ", timeoutHandle=" + this.timeoutHandle + ")"; }
}

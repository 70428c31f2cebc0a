/*
 * A ServiceResult that carries the Throwable behind a failed transport call. Two instances are
 * equal when their causes are equal, and hashCode and toString are taken from the cause.
 */
package app.vpn;

import kotlin.jvm.internal.Intrinsics;

public final class TransportFailure implements ServiceResult {
    public final Throwable cause;

    public TransportFailure(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TransportFailure)) {
            return false;
        }
        TransportFailure that = (TransportFailure) other;
        if (!Intrinsics.areEqual(this.cause, that.cause)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // This needs a non-null cause, whereas equals compares causes in a null-tolerant way.
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "TransportFailure(cause=" + this.cause + ")";
    }
}

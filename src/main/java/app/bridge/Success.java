/*
 * Successful result of a bridge request, wrapping any value including null. Equality is null-safe,
 * and a null value hashes to 0.
 */
package app.bridge;

public final class Success implements BridgeResult { public final Object value; public Success(Object value) { super(); this.value = value; } @Override public final boolean equals(Object o) { if (this == o) return true; if (!(o instanceof Success)) return false; final Success other = (Success) o; if (!kotlin.jvm.internal.Intrinsics.areEqual(value, other.value)) return false; return true; } @Override public final int hashCode() { Object value = this.value; if (value == null) return 0; return value.hashCode(); } @Override public final String toString() { return "Success(value=" + this.value + ")"; } }

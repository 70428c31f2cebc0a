/*
 * Error result of a bridge request, made of a code and a message. Equality compares both fields
 * null-safely and the hash combines both, so two failures with the same code and message compare
 * equal.
 */
package app.bridge;

public final class Failure implements BridgeResult { public final String code; public final String message; public Failure(String code, String message) { super(); this.code = code; this.message = message; } @Override public final boolean equals(Object o) { if (this == o) return true; if (!(o instanceof Failure)) return false; final Failure other = (Failure) o; if (!kotlin.jvm.internal.Intrinsics.areEqual(code, other.code)) return false; if (!kotlin.jvm.internal.Intrinsics.areEqual(this.message, other.message)) return false; return true; } @Override public final int hashCode() { int result = this.code.hashCode(); result = 31 * result + this.message.hashCode(); return result; } @Override public final String toString() { return "Failure(code=" + code + ", message=" + this.message + ")"; } }

/*
 * Value identifying one service instance by a token and an activation order number. Two identities
 * are equal only when both fields match, and hashCode combines the same two fields, so the type
 * works as a map or set key.
 */
package service.diagnostics;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceInstanceIdentity {
    public final String token;
    public final long activationOrder;

    public ServiceInstanceIdentity(String token, long activationOrder) {
        // The token must not be null because hashCode calls it directly.
        Intrinsics.checkNotNullParameter(token, "token");
        this.token = token;
        this.activationOrder = activationOrder;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceInstanceIdentity)) {
            return false;
        }
        ServiceInstanceIdentity that = (ServiceInstanceIdentity) other;
        return Intrinsics.areEqual(this.token, that.token) && this.activationOrder == that.activationOrder;
    }

    @Override
    public int hashCode() {
        return this.token.hashCode() * 31 + Long.hashCode(this.activationOrder);
    }

    @Override
    public String toString() {
        return "ServiceInstanceIdentity(token=" + this.token +
                ", activationOrder=" + this.activationOrder + ")";
    }
}

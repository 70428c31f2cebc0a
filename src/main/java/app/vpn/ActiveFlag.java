/*
 * Mutable flag whose identity PredicateSupplier compares with a pool's operation.
 */
package app.vpn;

public final class ActiveFlag {
    public boolean active;
}

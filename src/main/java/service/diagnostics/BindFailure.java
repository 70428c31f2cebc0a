/*
 * Reasons a service binding can fail, each paired with the fixed message that
 * BindTracker.claimFailure returns for it. BINDER_DIED is the only one that claimFailure ranks
 * above the others.
 */
package service.diagnostics;

public enum BindFailure {
    BINDER_DIED("Service binder died"),
    BINDING_DIED("Service binding died"),
    NULL_BINDING("Service returned a null binding"),
    SERVICE_DISCONNECTED("Service disconnected"),
    EMPTY_BINDER("Service returned an empty binder"),
    INCOMPATIBLE_BINDER("Service returned an incompatible binder"),
    LINK_TO_DEATH_FAILED("Service failed to observe binder death"),
    BINDING_TRANSPORT_FAILED("Service binding transport failed"),
    FIRST_RESPONSE_TIMED_OUT("Service binding response timed out");

    public final String message;

    BindFailure(String message) {
        this.message = message;
    }
}

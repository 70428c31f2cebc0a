/*
 * Three service lifecycle states, which the phase, bind and shutdown continuations keep across
 * suspensions.
 */
package app.vpn;

public enum ServiceState {
    START,
    PENDING,
    STOP
}

/*
 * IllegalStateException with one fixed message and no cause.
 */
package app.vpn;

public final class ServiceActionException extends IllegalStateException {
    public ServiceActionException() {
        super("Android service action was not submitted");
    }
}

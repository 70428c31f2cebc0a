/*
 * Records whether a service action was submitted, and picks which failure to report:
 * SERVICE_ACTION_UNCONFIRMED after submission, SERVICE_ACTION_NOT_SUBMITTED before it.
 */
package app.bridge;

public final class ServiceActionState {
    public volatile boolean confirmed;
    /**
     * Called once the action went out to the service.
     */
    public final void markSubmitted() { this.confirmed = true; }
    public final Failure submissionFailure() { return this.confirmed ? new Failure("SERVICE_ACTION_UNCONFIRMED", "Unable to confirm the submitted Android service action") : new Failure("SERVICE_ACTION_NOT_SUBMITTED", "Android service action was not submitted"); }
}

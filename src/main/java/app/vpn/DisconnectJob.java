package app.vpn;

/**
 * A disconnect job: the message to report and the dispatcher that runs the report only while the
 * connection that failed is still current.
 */
public final class DisconnectJob {
    public final String label;
    public final CommitCallback dispatcher;

    public DisconnectJob(String label, CommitCallback dispatcher) {
        this.label = label;
        this.dispatcher = dispatcher;
    }
}

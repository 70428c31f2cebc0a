package app.state;

/**
 * Holds the latest value of a relay session (TokenReleaseWorker.relayEvents, RelayJob).
 */
public final class StateHolder {
    public volatile Object value;
}

package app.state;

/**
 * The holder of a relay session, handed to its listener with each event (TokenReleaseWorker.relayEvents).
 */
public final class StateHolder {
}

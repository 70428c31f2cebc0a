package app.bridge;

/**
 * Outcome of one service-channel request: Success or Failure.
 */
public interface BridgeResult {
}

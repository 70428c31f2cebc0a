package app.bridge;

/**
 * Identity of one start request while it waits for the notification permission and VPN consent;
 * request codes and the enable flag are keyed by it. Instances compare by identity.
 */
public final class RequestKey {
}

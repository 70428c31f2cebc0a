package app.vpn;

/**
 * Scope slot of a channel call frame; it carries no members of its own.
 */
public final class CallScope {
}

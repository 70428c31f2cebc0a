package app.vpn

/**
 * A disconnect handed to DisconnectForwarding's forwarder.
 */
class DisconnectRequest(@Suppress("UNUSED_PARAMETER") notifyStopped: Boolean)

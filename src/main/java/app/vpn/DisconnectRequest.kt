package app.vpn

/**
 * A disconnect handed to DisconnectForwarding's forwarder; [notifyStopped] asks to report the stop.
 */
class DisconnectRequest(@JvmField val notifyStopped: Boolean)

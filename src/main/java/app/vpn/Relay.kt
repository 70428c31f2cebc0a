package app.vpn

import app.state.StateHolder

/** Options of relayEvents. */
class RelayOptions(@JvmField val idleTimeoutMs: Long)

/** Told of each relayed event. */
fun interface RelayListener {
    fun onEvent(holder: StateHolder, event: Any?)
}

package app.relay

import app.session.SessionState
import app.state.StateHolder
import app.vpn.RelayOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Runs the relay of a session until no event came for [RelayOptions.idleTimeoutMs]; the relay
 * then ends.
 */
class RelayJob(
    @Suppress("UNUSED_PARAMETER") holder: StateHolder,
    private val state: SessionState,
    private val options: RelayOptions,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        do {
            val seen = state.count
            delay(options.idleTimeoutMs)
        } while (state.count != seen)
    }
}

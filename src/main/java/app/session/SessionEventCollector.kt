package app.session

import app.state.StateHolder
import app.vpn.RelayListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/** A relayed session: the number of events. */
class SessionState {
    @Volatile
    @JvmField
    var count = 0L
}

/**
 * Collects a session's events for relayEvents: each one is counted in [state] and handed to
 * [listener] while the relay [job] runs.
 */
class SessionEventCollector(
    private val holder: StateHolder,
    private val state: SessionState,
    private val job: Job,
    private val listener: RelayListener,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!job.isActive) {
            return
        }
        state.count++
        listener.onEvent(holder, value)
    }
}

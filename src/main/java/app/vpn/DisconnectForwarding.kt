package app.vpn

import app.session.SessionLog
import kotlinx.coroutines.sync.withLock

/**
 * Forwards a disconnect request under the service lock and, once it was
 * forwarded, runs [disconnect]. A failure there is only logged.
 */
internal class DisconnectForwarding(
  private val disconnect: () -> Unit,
  private val forwarder: (DisconnectRequest) -> Boolean,
  private val notifyStopped: Boolean
) {
  suspend operator fun invoke() {
    // Set inside the lock so the finally block still knows forwarding succeeded when
    // onStopForwarded throws afterwards.
    var forwarded = false
    try {
      ServiceRuntime.mutex.withLock {
        forwarded = forwarder(DisconnectRequest(notifyStopped))
        if (forwarded) {
          ServiceRuntime.onStopForwarded()
        }
      }
    } finally {
      // Runs after the lock is released, also when forwarding threw.
      if (forwarded) {
        // A failing disconnect is logged by exception class only and never propagates.
        runCatching { disconnect() }.onFailure { error ->
          SessionLog.warn(
            "Service disconnect forwarding failed: ${error::class.java.simpleName}"
          )
        }
      }
    }
  }
}

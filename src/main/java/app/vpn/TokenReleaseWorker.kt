package app.vpn

import app.bridge.RequestId
import app.bridge.ResultCallback
import app.bridge.ServicePlugin
import app.bridge.TimeoutToken
import app.relay.RelayJob
import app.session.SessionEventCollector
import app.session.SessionState
import app.state.StateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * Posts an event to Flutter while the lease is still held.
 */
internal class EventPoster(
  private val plugin: ServicePlugin,
  private val lease: ActiveFlag,
  private val event: String
) {
  suspend fun postEvent() {
    plugin.eventSemaphore.withPermit {
      // The lease check and the send share one permit; no event is sent unless the pool still
      // holds lease.
      if (VpnServiceController.workerPool.isLeaseActive(lease)) {
        plugin.flutterMethodChannel.invokeMethod("event", event, null)
      }
    }
  }
}

/**
 * Releases or keeps [token] for a bound [client] and reports through [callback]
 * whether the token matched the current one.
 */
internal suspend fun releaseToken(
  callback: ResultCallback,
  client: RequestId,
  token: TimeoutToken
) {
  // Stays false when the client is not bound or anything throws, so callback always gets one
  // result.
  var released = false
  try {
    ServiceRuntime.mutex.withLock {
      val binding = ServiceRuntime.bitSet
      if (binding.matchesBarrier(client)) {
        // The token is dropped only when the service is stopping and no stop is pending.
        val stopping = ServiceRuntime.state.value == ServiceState.STOP &&
          synchronized(binding) { binding.child == null }
        var matched = true
        val tokens = ServiceRuntime.tokens
        if (stopping) {
          synchronized(tokens) {
            val current = tokens.releaseToken
            // Tokens are compared by handle; a stale token changes nothing and reports false.
            if (current != null && current.handle == token.handle) {
              tokens.lastTimeoutToken = null
              tokens.releaseToken = null
              VpnServiceController.workerPool.onTokenReleased()
            } else {
              matched = false
            }
          }
        } else {
          synchronized(tokens) {
            val current = tokens.releaseToken
            if (current != null && current.handle == token.handle) {
              // Not stopping: the matching token is kept as the last timeout token instead of
              // being dropped.
              tokens.lastTimeoutToken = token
            } else {
              matched = false
            }
          }
        }
        released = matched
      }
    }
  } finally {
    callback.invoke(released)
  }
}

/**
 * Collects [source] while a relay job runs in [scope]; the job is cancelled afterwards.
 */
internal suspend fun relayEvents(
  scope: CoroutineScope,
  source: Flow<Any?>,
  holder: StateHolder,
  state: SessionState,
  options: RelayOptions,
  listener: RelayListener
) {
  val job = scope.launch(block = RelayJob(holder, state, options))
  try {
    source.collect(SessionEventCollector(holder, state, job, listener))
  } finally {
    // Runs on normal end and on failure, so the relay job never outlives collection.
    job.cancel()
  }
}

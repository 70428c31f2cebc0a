package app.vpn

import app.batch.Batch
import app.batch.BatchLock
import app.bridge.RequestId
import app.bridge.ResultCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation

/**
 * Flutter `stop`: [callback] gets whether the VPN was stopped for the call's barrier [client].
 */
internal class FlutterStopTask(
  private val callback: ResultCallback,
  private val client: RequestId,
  @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = requestStop(callback, client)

  /**
   * Asks the service to stop [client] if it is the bound one and reports the result.
   */
  suspend fun requestStop(callback: ResultCallback, client: RequestId) {
    // False when client is not bound or dispatch throws; the finally block always reports it.
    var stopped = false
    try {
      ServiceRuntime.mutex.withLock {
        if (ServiceRuntime.bitSet.matchesBarrier(client)) {
          stopped = ServiceRuntime.dispatch(null, ClientStopTask(client))
        }
      }
    } finally {
      callback.invoke(stopped)
    }
  }

  /**
   * Hands the collected [items] to [block] while holding the batch lock.
   */
  suspend fun collectInto(block: suspend (Batch) -> Unit, items: ArrayList<*>) {
    BatchLock.mutex.withLock {
      block(Batch(items))
    }
  }
}

package app.vpn

import app.batch.Batch
import app.batch.BatchLock
import app.bridge.RequestId as ServiceClient
import app.bridge.ResultCallback as ForwardCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation

/**
 * Flutter `stop`: [callback] gets whether the VPN was stopped for the call's barrier [client].
 */
internal class FlutterStopTask(
  private val callback: ForwardCallback,
  private val client: ServiceClient,
  @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = requestStop(callback, client)

  /**
   * Asks the service to stop [client] if it is the bound one and reports the result.
   */
  suspend fun requestStop(callback: ForwardCallback, client: ServiceClient) {
    // False when client is not bound or dispatch throws; the finally block always reports it.
    var stopped = false
    try {
      ServiceController.mutex.withLock {
        if (ServiceController.binding.isBound(client)) {
          stopped = ServiceController.dispatch(null, ClientStopTask(client))
        }
      }
    } finally {
      callback.onResult(stopped)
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

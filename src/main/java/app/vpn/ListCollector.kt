package app.vpn

import app.batch.Batch
import app.batch.BatchLock
import app.bridge.ForwardCallback
import app.bridge.ServiceClient
import kotlinx.coroutines.sync.withLock

internal class ListCollector {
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

package app.vpn

import kotlinx.coroutines.CancellableContinuation
import service.diagnostics.AppHolder

/**
 * Pairs calls to the remote service with their numeric replies: each call gets an id, its waiting
 * caller is parked under that id until ResponseHandler takes it out. Guarded by its own monitor.
 */
class RequestTracker {
    @JvmField
    val pending = HashMap<Long, PendingRequest>()

    private var lastId = 0L

    @Synchronized
    fun newRequest(method: String) = BridgeRequest(++lastId, method)

    /**
     * Fails every parked call, e.g. when the service connection is lost.
     */
    fun failAll(error: Throwable) {
        val requests = synchronized(this) { pending.values.map { it.request } }
        for (request in requests) {
            ResponseHandler(this, request, 0).invoke(error)
        }
    }

    fun log(message: String) = AppHolder.logMessage(message)

    fun dispatch(message: String) = log(message)
}

/** One call to the remote service. */
class BridgeRequest(@JvmField val id: Long, @JvmField val method: String)

/** A parked call and the caller waiting for it. */
class PendingRequest(@JvmField val request: BridgeRequest, @JvmField val handler: ResponseWaiter)

class ResponseWaiter(@JvmField val continuation: CancellableContinuation<Any?>)

/**
 * The numeric reply of a call: for start the start time in ms (0 = not started), for stop 1 when a
 * service was stopped.
 */
class Result(@JvmField val value: Long, @Suppress("UNUSED_PARAMETER") method: String) : ServiceResult

/** Outcome of a start or stop call (ServiceResult): a Result, a ServiceFailure or a TransportFailure. */
interface ServiceResult

class ServiceFailure(@JvmField val error: Throwable) : ServiceResult

/** A call already sent when the service process died. */
class ProcessDiedException(message: String) : Exception(message)

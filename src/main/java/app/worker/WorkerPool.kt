package app.worker

import app.bridge.PendingRequest
import app.bridge.RequestOutcome
import app.bridge.ServiceHost
import app.vpn.ActiveFlag
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Guards one slot under its own monitor. A ServiceHost's pool (kind 1) keeps the pending start
 * request in [pending], the timeout scheduler in [service] and the error reporter in
 * [operation]. VpnServiceController's pool (kind 4) keeps the attached Flutter lease in
 * [operation]; work for the lease runs one at a time on [mutex].
 */
class WorkerPool(@Suppress("UNUSED_PARAMETER") kind: Int) {
    @JvmField
    var pending: Any? = null

    @JvmField
    var service: Any? = null

    @JvmField
    var operation: Any? = null

    private val mutex = Mutex()

    constructor(service: Any?, operation: Any?) : this(0) {
        this.service = service
        this.operation = operation
    }

    /**
     * Removes the request's timeout, then tells its listener the outcome. A null request does
     * nothing.
     */
    fun cancel(request: PendingRequest?, outcome: RequestOutcome) {
        if (request == null) return
        request.timeoutHandle?.let { (it.first as ServiceHost).handler.removeCallbacks(it.second as Runnable) }
        @Suppress("UNCHECKED_CAST")
        (request.onSettled as Function2<Any?, Any?, Any?>).invoke(request.request, outcome)
    }

    /**
     * Settles the pending request only if it is still the one for [key].
     */
    fun finish(key: Any?, outcome: RequestOutcome) {
        val taken = synchronized(this) {
            (pending as PendingRequest?)?.takeIf { it.request == key }?.also { pending = null }
        }
        cancel(taken, outcome)
    }

    fun rejectPending(key: Any?) = finish(key, RequestOutcome.UNAVAILABLE)

    /**
     * A released stop token cancels the request still waiting here, if any.
     */
    fun onTokenReleased() {
        val key = synchronized(this) { (pending as PendingRequest?)?.request } ?: return
        finish(key, RequestOutcome.CANCELLED)
    }

    /**
     * True while [lease] is the attached lease and no close was requested for it.
     */
    fun isLeaseActive(lease: ActiveFlag?): Boolean =
        synchronized(this) { lease != null && operation === lease && !lease.active }

    /**
     * Frees the slot when [lease] is still attached but marked closing.
     */
    fun tryAcquire(lease: ActiveFlag?): Boolean =
        synchronized(this) {
            (lease != null && operation === lease && lease.active).also { if (it) operation = null }
        }

    suspend fun execute(key: Any?, block: () -> Unit) = mutex.withLock { block() }

    @JvmName("acquire")
    suspend fun acquire(token: ActiveFlag?, pending: Any?): Result<Boolean> =
        runCatching { mutex.withLock { tryAcquire(token) } }

    @JvmName("lookup")
    suspend fun lookup(token: ActiveFlag?, worker: Any?): Result<Boolean> =
        runCatching { mutex.withLock { isLeaseActive(token) } }
}

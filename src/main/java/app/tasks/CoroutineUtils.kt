package app.tasks

import app.bridge.BridgeRequest
import app.bridge.Failure
import app.state.ServiceLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Helpers of the service channel for starting a request's work.
 */
object CoroutineUtils {
    @JvmStatic
    fun asList(items: Array<String>): List<String> = items.asList()

    /**
     * Runs [block] for [request] in [scope]. A throw or a cancellation completes the request with
     * [failure]'s result, or with the error's own code when there is none. With a [lock] the job is
     * tracked in its entries while it runs, and refused with SERVICE_BRIDGE_BUSY once a shutdown
     * holds the lock. [defaults] is the Kotlin default-argument mask the callers pass; the
     * arguments it marks are passed as null.
     */
    @JvmStatic
    fun launchRequest(
        scope: CoroutineScope,
        request: BridgeRequest,
        lock: ServiceLock?,
        failure: (() -> Failure)?,
        block: suspend (CoroutineScope) -> Unit,
        @Suppress("UNUSED_PARAMETER") defaults: Int,
    ) {
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                block(this)
            } catch (error: Throwable) {
                request.completeWithError(error, failure?.invoke())
            }
        }
        job.invokeOnCompletion { cause ->
            if (lock != null) synchronized(lock) { lock.entries.remove(job) }
            if (cause != null) request.completeWithError(cause, failure?.invoke())
        }
        if (lock != null && !track(lock, job)) {
            request.fail("SERVICE_BRIDGE_BUSY", "Android service bridge is shutting down")
            job.cancel()
            return
        }
        job.start()
    }

    /**
     * Waits for the calls [lock] tracks at this moment to end; a failure of the wait is returned,
     * not thrown.
     */
    @JvmStatic
    @JvmName("join")
    suspend fun join(scope: CoroutineScope?, request: BridgeRequest?, lock: ServiceLock?): Result<Unit> = runCatching {
        val jobs = lock?.let { synchronized(it) { it.entries.toList() } } ?: emptyList()
        for (job in jobs) (job as Job).join()
    }

    private fun track(lock: ServiceLock, job: Job): Boolean = synchronized(lock) {
        if (lock.holder != null) return false
        @Suppress("UNCHECKED_CAST")
        (lock.entries as MutableSet<Any?>).add(job)
    }
}

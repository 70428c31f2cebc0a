/*
 * Runs one service call from Flutter by sending the call's string argument through a timed
 * controller request. The request settles the outcome, and the state records the submission. A
 * failure that the request accepts may also be posted back to Flutter.
 */
package app.bridge

import app.util.StringUtils
import app.vpn.ActiveFlag
import app.vpn.ContinuationResumer
import app.vpn.ServiceActionException
import app.vpn.ServiceOperation
import app.vpn.VpnServiceController
import io.flutter.plugin.common.MethodCall
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class SubmitSuspend(private val call: MethodCall, private val state: ServiceActionState, private val request: BridgeRequest, private val activeFlag: ActiveFlag?, private val plugin: ServicePlugin, continuation: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        // The call's arguments must be a non-null String, or the !! or the cast throws before any
        // request is made.
        val result = VpnServiceController.requestWithTimeout(
            method = call.arguments!! as String,
            onAttemptSubmitted = { state.markSubmitted() },
            isDone = { request.whenSettled(it) },
            transportFailureHandler = TransportFailureHandler(request, activeFlag, plugin),
            reply = ContinuationResumer(request, state, 5)
        )

        val exception = result.exceptionOrNull()
        // These checks stop at the first false one, so completeWithError runs for every exception.
        // A message is posted only when completeWithError returns true, the exception is not a
        // ServiceActionException, and a non-null active flag still holds a live lease in the
        // worker pool.
        if (
            exception != null &&
            request.completeWithError(exception, state.submissionFailure()) &&
            exception !is ServiceActionException &&
            activeFlag != null &&
            VpnServiceController.workerPool.isLeaseActive(activeFlag)
        ) {
            // A null or blank message falls back to the fixed text.
            plugin.postToFlutter(
                exception.message?.takeUnless { StringUtils.isBlank(it) } ?: "Service invocation failed",
                ServiceOperation(6)
            )
        }
    }
}

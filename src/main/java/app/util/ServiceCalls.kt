package app.util

import android.os.RemoteException
import app.vpn.RequestTracker
import app.vpn.PendingRequest
import app.vpn.ResponseHandler
import app.vpn.ResponseWaiter
import app.vpn.ServiceFailure
import app.vpn.ServiceResult
import app.vpn.TransportFailure
import app.vpn.VpnServiceController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import service.diagnostics.VpnServiceHandle

/**
 * Boxes the raw result of a suspend function (a value, or ResultKt.createFailure(t)) as a
 * kotlin.Result, for Java frames that cannot call Result's constructor.
 */
fun boxResult(value: Any?): Any = Result.success(value)

/**
 * Sends without suspending from a Binder or ServiceConnection callback; a closed channel drops the
 * value.
 */
fun sendOrDrop(channel: SendChannel<Any?>, value: Any?): Boolean = channel.trySend(value).isSuccess

/**
 * The value of a finished call, or null when it failed.
 */
fun <T> foldResult(result: Result<T>): T? = result.getOrNull()

/**
 * Runs one call that answers with a number over a callback binder: waits for the service, parks the
 * caller under a new request id and resumes it through ResponseHandler (kind 1 reply, kind 0
 * failure). [action] picks the call (VpnServiceHandle.start / stop); the reply is an app.vpn.Result.
 */
@Suppress("UNCHECKED_CAST")
suspend fun runServiceCall(
    dispatcher: RequestTracker,
    awaitReady: suspend (VpnServiceHandle) -> V0.IRemoteService,
    action: (VpnServiceHandle) -> Function2<*, *, *>,
): Result<Any?> = runCatching {
    val handle = VpnServiceController.getService()
    val service = awaitReady(handle)
    val call = action(handle)
    val request = dispatcher.newRequest(call.javaClass.simpleName)
    suspendCancellableCoroutine { continuation ->
        synchronized(dispatcher) {
            dispatcher.pending[request.id] = PendingRequest(request, ResponseWaiter(continuation))
        }
        val failure = ResponseHandler(dispatcher, request, 0)
        continuation.invokeOnCancellation { failure.invoke(it ?: CancellationException()) }
        try {
            (call as Function2<V0.IRemoteService, Function1<Any?, Any?>, Any?>).invoke(service, ResponseHandler(dispatcher, request, 1))
        } catch (error: Throwable) {
            failure.invoke(error)
        }
    }
}

/**
 * A reply becomes its app.vpn.Result, a binder transport error a TransportFailure and any other
 * error a ServiceFailure.
 */
fun toServiceResult(result: Result<Any?>): ServiceResult = result.fold(
    { it as ServiceResult },
    { if (it is RemoteException) TransportFailure(it) else ServiceFailure(it) },
)

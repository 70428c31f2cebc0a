package app.core

/**
 * Receives the result string of a core action invoked in the service.
 */
fun interface InvokeCallback {
    fun invoke(result: String)
}

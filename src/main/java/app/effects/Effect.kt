package app.effects

/**
 * Work that runs beside a service while it is up; run returns only when its coroutine is
 * cancelled.
 */
fun interface Effect {
    suspend fun run()
}

package app.bridge

/**
 * Source DispatchSuspend awaits a value from; variant 0 reads [awaitValue], the others
 * [awaitValueAlt].
 */
interface DispatchSource {
    suspend fun awaitValue(): Any?

    suspend fun awaitValueAlt(): Any?
}

package app.batch

import kotlinx.coroutines.sync.Mutex

/** Items collected by FlutterStopTask.collectInto. */
class Batch(@Suppress("UNUSED_PARAMETER") items: ArrayList<*>)

/** Serialises the batch consumers. */
object BatchLock {
    @JvmField
    val mutex = Mutex()
}

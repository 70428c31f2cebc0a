package app.session

import service.diagnostics.AppHolder

/** The session helpers' log. */
object SessionLog {
    fun warn(message: String) = AppHolder.logMessage(message)
}

package app.session

import app.attempt.AttemptToken
import service.diagnostics.AppHolder

/** A start attempt (ServiceRuntime.bitSet.child) as TokenVpnStart names it. */
typealias SessionToken = AttemptToken

/** The session helpers' log. */
object SessionLog {
    fun warn(message: String) = AppHolder.logMessage(message)
}

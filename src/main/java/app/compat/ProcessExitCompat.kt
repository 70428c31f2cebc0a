package app.compat

import android.app.ActivityManager
import android.app.ApplicationExitInfo

/**
 * Process-exit history of this package (API 30+): every recorded exit of every process.
 */
object ProcessExitCompat {
    fun getHistoricalProcessExitReasons(activityManager: ActivityManager): List<ApplicationExitInfo> =
        activityManager.getHistoricalProcessExitReasons(null, 0, 0)
}

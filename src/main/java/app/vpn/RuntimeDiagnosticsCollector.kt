/*
 * Gathers runtime diagnostics for one Flutter method-channel reply. It returns the newest
 * service-journal entries, read from a file shared with the service process. On Android 11 and
 * later it also returns the system's past process exits, sorted newest first. Every entry becomes
 * a plain map of strings and numbers. collect dereferences AppHolder.application with !!, so that
 * must be set first, while failures reading the journal or the exit history only yield empty
 * lists. The top-level helper renders any drawable as a 128x128 bitmap.
 */
package app.vpn

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import io.flutter.plugin.common.MethodChannel
import app.compat.ProcessExitCompat
import service.diagnostics.AppHolder
import service.diagnostics.JournalEntry
import service.diagnostics.RuntimeJournal
import java.io.File
import java.io.RandomAccessFile

// Renders the drawable as a 128x128 bitmap, reusing or rescaling the bitmap of a BitmapDrawable.
internal fun drawableToIconBitmap(drawable: Drawable): Bitmap {
    if (drawable is BitmapDrawable) {
        // A BitmapDrawable without a bitmap is rejected rather than drawn through the canvas path
        // below.
        val source = drawable.bitmap ?: throw IllegalArgumentException("bitmap is null")
        // A bitmap that is already 128x128 is returned itself, so the caller shares the drawable's
        // own bitmap.
        return if (source.width == 128 && source.height == 128) {
            source
        } else {
            // Other sizes are scaled with filtering and without keeping the aspect ratio: 256x128
            // becomes 128x128, squashed horizontally.
            Bitmap.createScaledBitmap(source, 128, 128, true)
        }
    }
    // The current bounds are saved so the drawable can be drawn at 128x128 and then given its old
    // bounds back.
    val bounds = drawable.bounds
    val left = bounds.left
    val top = bounds.top
    val right = bounds.right
    val bottom = bounds.bottom
    val bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, 128, 128)
    drawable.draw(Canvas(bitmap))
    drawable.setBounds(left, top, right, bottom)
    return bitmap
}

internal object RuntimeDiagnosticsCollector {
    /**
     * Only the newest 160 journal entries are sent; older ones are read and then discarded.
     */
    private const val MAX_SERVICE_ENTRIES = 160

    fun collect(result: MethodChannel.Result) {
        // Throws if the application holder was never set; this is not caught, so no reply is sent.
        val context = AppHolder.application!!
        // The journal file is shared with the service process, so it is read under a file lock.
        val journal: List<JournalEntry> = synchronized(RuntimeJournal.instance) {
            // Any read, lock or parse error turns into an empty journal instead of a failed reply.
            runCatching {
                val file = File(context.noBackupFilesDir, "xxyun-runtime-diagnostic-v2.log")
                if (!file.exists()) {
                    // Checked first because opening with "rw" would create an empty file.
                    return@synchronized emptyList()
                }
                RandomAccessFile(file, "rw").use { raf ->
                    val channel = raf.channel
                    // Blocks until the other process releases its lock.
                    val lock = channel.lock()
                    try {
                        // With 500 stored entries this keeps entries 341 to 500, in their original
                        // order.
                        RuntimeJournal.readEntries(channel).takeLast(MAX_SERVICE_ENTRIES)
                    } finally {
                        lock.release()
                    }
                }
            }.getOrDefault(emptyList())
        }
        // Entries keep the journal's order; a null detail omits the key rather than sending null.
        val logEntries = journal.map { entry ->
            buildMap<String, Any?> {
                put("sequence", entry.sequence)
                put("occurredAtMs", entry.occurredAtMs)
                put("processRole", entry.processRole)
                put("stage", entry.stage.wireName)
                if (entry.detail != null) {
                    put("detail", entry.detail)
                }
            }
        }

        result.success(
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // ApplicationExitInfo needs API 30 (R), so older devices report supported false
                // but still get the journal.
                mapOf("supported" to false, "exitReasons" to emptyList<Map<String, Any?>>(), "serviceJournal" to logEntries)
            } else {
                // Without an ActivityManager the reply still says supported true, with no exit
                // reasons.
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val processExits = if (activityManager != null) {
                    runCatching {
                        // Sorted newest first; any error from the history call yields an empty
                        // list.
                        ProcessExitCompat.getHistoricalProcessExitReasons(activityManager)
                            .sortedByDescending { exit -> exit.timestamp }
                            .map { exit ->
                                buildMap<String, Any?> {
                                    put("timestampMs", exit.timestamp)
                                    put(
                                        "processRole",
                                        when {
                                            // Only the package name itself maps to main and
                                            // "<package>:remote" to remote; any other process name
                                            // maps to other.
                                            exit.processName == context.packageName -> "main"
                                            exit.processName == "${context.packageName}:remote" -> "remote"

                                            else -> "other"
                                        },
                                    )
                                    put(
                                        "reason",
                                        when (exit.reason) {
                                            // Exit reason codes become stable names, and codes not
                                            // listed here become "unknown".
                                            ApplicationExitInfo.REASON_EXIT_SELF -> "exitSelf"
                                            ApplicationExitInfo.REASON_SIGNALED -> "signaled"
                                            ApplicationExitInfo.REASON_LOW_MEMORY -> "lowMemory"
                                            ApplicationExitInfo.REASON_CRASH -> "crashJava"
                                            ApplicationExitInfo.REASON_CRASH_NATIVE -> "crashNative"
                                            ApplicationExitInfo.REASON_ANR -> "anr"
                                            ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "initializationFailure"
                                            ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "permissionChange"
                                            ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "excessiveResource"
                                            ApplicationExitInfo.REASON_USER_REQUESTED -> "userRequested"
                                            ApplicationExitInfo.REASON_USER_STOPPED -> "userStopped"
                                            ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "dependencyDied"
                                            ApplicationExitInfo.REASON_OTHER -> "other"
                                            ApplicationExitInfo.REASON_FREEZER -> "freezer"
                                            ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE -> "packageStateChange"
                                            ApplicationExitInfo.REASON_PACKAGE_UPDATED -> "packageUpdated"
                                            else -> "unknown"
                                        },
                                    )
                                    // The raw exit status, sent without interpretation.
                                    put("status", exit.status)
                                    put(
                                        "importance",
                                        when (exit.importance) {
                                            // Importance is collapsed into coarse groups: visible
                                            // and perceptible both become "visible", and service,
                                            // top-sleeping and cant-save-state all become
                                            // "service".
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> "foreground"
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE -> "foregroundService"
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE,
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE -> "visible"
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE,
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING,
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_CANT_SAVE_STATE -> "service"
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED -> "cached"
                                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE -> "gone"

                                            else -> "unknown"
                                        },
                                    )
                                    // PSS and RSS are passed through unchanged under
                                    // kilobyte-named keys.
                                    put("pssKb", exit.pss)
                                    put("rssKb", exit.rss)
                                }
                            }
                    }.getOrDefault(emptyList())
                } else {
                    emptyList()
                }
                mapOf("supported" to true, "exitReasons" to processExits, "serviceJournal" to logEntries)

            },
        )
    }
}

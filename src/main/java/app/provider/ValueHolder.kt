/*
 * Gathers many unrelated roles behind one integer kind: content-info building and wrapping, emoji
 * metadata loading, a Flutter connectivity method and event channel, a data store and its state
 * flow, a document root confined to one directory, result callbacks, and little-endian byte reads.
 * Callers must pair each holder with the methods its kind serves. Some paths pass values between
 * holders: build() turns a builder holder into a kind-4 wrapper, and onMethodCall reads a
 * ConnectivityManager from a nested holder. The only state is value, which release reads under the
 * holder's monitor and updateState changes through the flow's atomic update.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.provider

import app.core.InvokeCallback
import app.core.MappingCollector
import app.vpn.DisconnectJob
import app.vpn.TimeCallbackBinder
import app.vpn.ServiceCallbackTask
import app.vpn.ServiceRef
import service.diagnostics.AppHolder
import preferences.EditPreferencesSuspend
import com.mivario.clash.core.InvokeInterface
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContentInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ContentInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.datastore.core.Data
import androidx.datastore.core.DataStore
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.MutablePreferences
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import com.android.tools.smali.util.ExceptionWithContext
import com.tekartik.sqflite.operation.OperationResult
import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.update

/**
 * Holds one value in the role its kind selects (a content info or its builder, a document root, a
 * data store or its state flow, a channel handler, a lockable slot, ...).
 * Each constructor fixes kind and the type stored in value; methods cast value to the type they
 * expect, so calling one on a holder of another kind throws ClassCastException.
 */
class ValueHolder private constructor(
    @JvmField val kind: Int,
    @JvmField var value: Any?,
) : ContentInfoCompat.BuilderCompat,
    ContentInfoCompat.Compat,
    Flow<Any?>,
    InvokeInterface,
    DataStore<Any?>,
    EmojiCompat.MetadataRepoLoader,
    EventChannel.StreamHandler,
    OperationResult,
    MethodChannel.MethodCallHandler {

    /**
     * Stores the application context, not the given one, under kind 18; doLoad later reads it back
     * as the Context for the emoji font config.
     */
    constructor(context: Context) : this(18, context.applicationContext)

    /**
     * Kind 4 wraps a finished ContentInfo; getClip, getFlags, getSource, getWrapped and toString
     * read it.
     */
    constructor(info: ContentInfo) : this(4, info)

    companion object {
        // Passes the index as the value and 2 as the kind, so the holder has kind 2 and an Int
        // value.
        @JvmStatic
        fun fromIndex(index: Int): ValueHolder =
            ValueHolder(
                index
                    as Any?,
                2
            )

        // Maps the active network's transports to names; "none" without internet capability.
        @JvmStatic
        fun networkTransports(capabilities: NetworkCapabilities?): ArrayList<String> {
            // Names are appended in a fixed order, so a Wi-Fi network routed through a VPN gives
            // ["wifi", "vpn"].
            val list = ArrayList<String>()
            // A null capabilities object, or one without internet capability, skips all checks and
            // falls to the single "none" below.
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // Wi-Fi Aware is reported as plain "wifi" and adds no second entry.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                ) {
                    list.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    list.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    list.add("vpn")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    list.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    list.add("bluetooth")
                }
                // Reached with internet capability but none of the listed transports, so such a
                // network is reported as "other" rather than "none".
                if (list.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    list.add("other")
                }
                if (list.isEmpty()) {
                    list.add("none")
                }
                return list
            }
            list.add("none")
            return list
        }
    }

    /**
     * Kind 3 holds a mutable ContentInfo.Builder; setFlags, setLinkUri and setExtras change it in
     * place until build() is called.
     */
    constructor(data: ClipData, source: Int) : this(3, ContentInfo.Builder(data, source))

    constructor(holderValue: Any?, holderKind: Int) : this(holderKind, holderValue)

    /**
     * Kind 7 starts with a null value and fills it right away with the input-content
     * implementation that suits the running API level.
     */
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) : this(7, null) {
        this.value =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // From API 25 the wrapper built on the platform InputContentInfo is used; older
                // releases get the base implementation that only holds the three values.
                InputContentInfoCompat.InputContentInfoCompatApi25Impl(contentUri, description, linkUri)
            } else {
                InputContentInfoCompat.InputContentInfoCompatBaseImpl(contentUri, description, linkUri)
            }
    }

    /**
     * The flag is ignored; the holder gets the given kind with a null value.
     */
    constructor(kind: Int, @Suppress("UNUSED_PARAMETER") flag: Boolean) : this(kind, null)

    /**
     * Kind 24 stores the canonical form of the root, so the checks in checkWithinRoot compare
     * canonical paths on both sides.
     */
    constructor(file: File) : this(
        kind = 24,
        value = file.canonicalFile
    )

    /**
     * The Runnable is not stored; the holder gets kind 5 and a new empty copy-on-write list.
     */
    constructor(owner: Runnable) : this(5, CopyOnWriteArrayList<Any?>())

    /**
     * Kind 9 starts a counter at zero, kind 11 starts a DataStore state flow at UnInitialized, and
     * any other kind holds an accessibility node provider.
     */
    constructor(kind: Int) : this(kind, null) {
        value =
            when (kind) {
                9 -> AtomicInteger(0)
                11 -> MutableStateFlow<androidx.datastore.core.State<*>>(UnInitialized)
                else -> AccessibilityNodeProviderCompat().provider
            }
    }

    /**
     * Kind 21 stores a suspending block; collect runs it against each collector.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(21, block)

    constructor(text: EditText) : this(
        kind = 22,
        value = EmojiEditTextHelper(text, false)
    )

    /**
     * Forwards to the MethodChannel.Result held as value, so this holder can act as that result.
     */
    override fun error(errorCode: String?, errorMessage: String?, data: Any?) {
        (value as MethodChannel.Result).error(errorCode, errorMessage, data)
    }

    override fun success(result: Any?) {
        (value as MethodChannel.Result).success(result)
    }

    /**
     * Always returns null, so no virtual accessibility node is created.
     */
    fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Always returns null, so no virtual view reports focus.
     */
    fun findFocus(focus: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Builds the ContentInfo and hands it back inside a new kind-4 holder, which serves as the
     * Compat behind the returned ContentInfoCompat.
     */
    override fun build(): ContentInfoCompat {
        return ContentInfoCompat(ValueHolder((value as ContentInfo.Builder).build()))
    }

    constructor(view: TextView) : this(
        kind = 23,
        value = EmojiTextViewHelper(
            view, false
        )
    )

    override fun getClip(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun getFlags(): Int {
        return (value as ContentInfo).flags
    }

    override fun getWrapped(): ContentInfo {
        return (value as ContentInfo)
    }

    /**
     * Needs a value that is itself a holder whose value is a ConnectivityManager.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only "check" is answered; any other method name goes to result.notImplemented().
        when {
            "check" == call.method -> {
                // When there is no active network, or its capabilities come back null,
                // networkTransports answers ["none"].
                val connectivityManager = (value as ValueHolder).value as ConnectivityManager
                result.success(
                    networkTransports(
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    )
                )
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Attaches the Flutter event sink to the receiver; onCancel clears it again with null.
     */
    override fun onListen(arguments: Any?, listener: EventChannel.EventSink?) {
        (value as ConnectivityBroadcastReceiver).events = listener
    }

    /**
     * Reads the data flow straight from the wrapped DataStore, so the holder is a thin DataStore
     * front.
     */
    @Suppress("UNCHECKED_CAST")
    override val data: Flow<Any?>
        get() = (value as DataStore<Any?>).data


    override fun setLinkUri(uri: Uri?) {
        (value as ContentInfo.Builder).setLinkUri(uri)
    }

    /**
     * Kind 10 passes each value of the wrapped flow through a MappingCollector; every other kind
     * runs the stored block.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            10 -> {
                @Suppress("UNCHECKED_CAST")
                (value as Flow<Any?>).collect(
                    MappingCollector(collector, 0)
                )
            }

            else -> {
                // The block emits through a SafeCollector bound to the calling coroutine's context
                // rather than to the raw collector.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (value as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    // Runs in finally so the collector's intercepted continuation is released even
                    // when the block throws or is cancelled.
                    safeCollector.releaseIntercepted()
                }
            }
        }
    }

    override fun getSource(): Int {
        return (value as ContentInfo).source
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        // The stored store's data must be MutablePreferences, or the cast inside the update
        // throws; the transform runs through EditPreferencesSuspend.
        return (value as DataStore<Any?>).updateData {
            EditPreferencesSuspend(
                transform,
                0
            ).invoke(it as MutablePreferences)
        }
    }

    /**
     * The pool has no core threads, at most one worker and a 15 second keep-alive, and core
     * timeout is on, so the lone low-priority thread dies once idle.
     */
    override fun load(callback: EmojiCompat.MetadataRepoLoaderCallback) {
        val threadFactory = ThreadFactory { runnable -> Thread(runnable,
            "EmojiCompatInitializer"
        ).apply { priority = Thread.MIN_PRIORITY } }
        val executor = ThreadPoolExecutor(
            0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque(), threadFactory
        ).apply { allowCoreThreadTimeOut(true) }
        executor.execute(
            Runnable {
                // Loading starts on the pool's thread, so load returns to the caller at once.
                doLoad(callback, executor)
            }
        )
    }

    // Value is the application context. Without a default font config the load fails at once; either
    // way the executor shuts down once the callback has the outcome.
    private fun doLoad(callback: EmojiCompat.MetadataRepoLoaderCallback, executor: ThreadPoolExecutor) {
        try {
            // Throws when no default config can be built, which the outer catch turns into
            // onFailed.
            val config = DefaultEmojiCompatConfig.create(value as Context)
                ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
            // The config reuses the same one-thread executor, so its own loading work stays on
            // that thread until shutdown.
            config.setLoadingExecutor(executor)
            // Wraps the caller's callback so each outcome is forwarded before the executor is shut
            // down.
            config.metadataRepoLoader.load(object : EmojiCompat.MetadataRepoLoaderCallback() {
                override fun onLoaded(metadataRepo: MetadataRepo) {
                    try {
                        callback.onLoaded(metadataRepo)
                    } finally {
                        executor.shutdown()
                    }
                }

                override fun onFailed(throwable: Throwable) {
                    try {
                        callback.onFailed(throwable)
                    } finally {
                        executor.shutdown()
                    }
                }
            })
        } catch (throwable: Throwable) {
            // Covers failures before the inner callback exists, such as the missing config, and
            // then shuts the executor down.
            callback.onFailed(throwable)
            executor.shutdown()
        }
    }

    /**
     * Changes the builder held under kind 3.
     */
    override fun setFlags(flags: Int) {
        (value as ContentInfo.Builder).setFlags(flags)
    }

    // Resolves the file canonically and rejects anything outside the root directory.
    @Throws(FileNotFoundException::class)
    fun checkWithinRoot(file: File): File =
        (value as File).let { root ->
            val canonicalFile =
                try {
                    // Canonical resolution collapses ".." and symlinks, so a path such as
                    // root/a/../../x is judged by where it really points.
                    file.canonicalFile
                } catch (e: IOException) {
                    // An IOException while resolving is reported to callers as a missing document.
                    throw FileNotFoundException("Invalid document path")
                }
            // The root itself is allowed; other paths must start with root plus a separator, so
            // with root /d/x the path /d/xy/f is refused though it shares the /d/x prefix.
            if (canonicalFile != root &&
                !canonicalFile.path.startsWith(root.path + File.separator)
            ) {
                throw FileNotFoundException("Document is outside the Data root")
            }
            canonicalFile
        }

    /**
     * Needs a kind-24 holder whose value is the canonical root.
     */
    @Throws(FileNotFoundException::class)
    fun getFileForDocumentId(documentId: String): File {
        var file = value as File
        // "data:" and "/" both name the root itself.
        if (documentId != "data:" && documentId != "/") {
            file =
                if (documentId.startsWith("data:")) {
                    // "data:a/b" resolves to root/a/b; the check below still refuses something
                    // like "data:../z".
                    File(file, documentId.removePrefix("data:"))
                } else {
                    // IDs with neither the prefix nor an absolute path are refused before any file
                    // is built.
                    if (!File(documentId).isAbsolute) {
                        throw FileNotFoundException("Invalid document ID")
                    }
                    File(documentId)
                }
        }
        // Every branch, the root included, goes through the same confinement check.
        return checkWithinRoot(file)
    }

    override fun onCancel(arguments: Any?) {
        (value as ConnectivityBroadcastReceiver).events = null
    }

    /**
     * Kind 14 calls a plain function, kind 15 a TimeCallbackBinder, and every other kind an
     * InvokeCallback, each with the same string.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onResult(result: String) {
        when (kind) {
            14 -> (value as (String) -> Any?).invoke(result)
            15 -> (value as TimeCallbackBinder).invoke(result)
            else -> (value as InvokeCallback).invoke(result)
        }
    }

    fun performAction(
        virtualViewId: Int,
        action: Int,
        arguments: Bundle?
    ): Boolean {
        // Always returns false, so no accessibility action is reported as handled.
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun updateState(newState: androidx.datastore.core.State<*>) {
        (value as MutableStateFlow<androidx.datastore.core.State<*>>).update { current ->
            when {
                // A current ReadException or the initial UnInitialized is always replaced; Data is
                // replaced only by a state with a larger version; Final is never replaced.
                current is ReadException || current == UnInitialized -> newState
                // With current Data at version 3, a new state at version 3 keeps current and
                // version 4 replaces it.
                current is Data ->
                    if (newState.version > current.version) newState else current

                current is Final -> current
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    /**
     * Gives the flow's current state without waiting, which is UnInitialized until updateState
     * first runs.
     */
    @Suppress("UNCHECKED_CAST")
    fun getState(): androidx.datastore.core.State<*> = (value as MutableStateFlow<androidx.datastore.core.State<*>>).value

    /**
     * Sets extras on the builder held under kind 3.
     */
    override fun setExtras(bundle: Bundle) {
        (value as ContentInfo.Builder).setExtras(bundle)
    }

    /**
     * A null ServiceRef or a null service inside it makes this a no-op.
     */
    fun release(backgroundThreadFactory: DisconnectJob) {
        // Snapshot the service under the lock, then call the listener outside it.
        val service = synchronized(this) { (value as ServiceRef?)?.service }

        // The dispatcher's result is cast to Boolean, so a result of any other type ends up in the
        // logging branch too.
        service?.let {
            // Any throwable from the dispatcher is logged instead of propagated.
            runCatching {
                (backgroundThreadFactory.dispatcher.dispatch(
                    ServiceCallbackTask(it, backgroundThreadFactory, 0)
                ) as Boolean)
            }.onFailure { exception ->
                AppHolder.logMessage("Service disconnect listener failed: ${exception.javaClass.simpleName}")
            }
        }
    }

    /**
     * Kind 4 prints its ContentInfo and kind 27 its string in angle brackets; every other kind
     * falls back to the default Object text.
     */
    override fun toString(): String {
        return if (kind == 4) {
            "ContentInfoCompat{${value as ContentInfo}}"
        } else if (kind == 27) {
            "<${value as String}>"
        } else {
            super.toString()
        }
    }

    /**
     * Each byte is masked with 255 to stop sign extension; bytes 0x34, 0x12 give 0x1234, which is
     * 4660.
     */
    fun readUInt16(offset: Int): Int =
        (value as ByteArray).let {
            ((it[offset].toInt() and 255) or ((it[offset + 1].toInt() and 255) shl 8))
        }

    // Little-endian 32-bit read that must not come out negative.
    fun readSmallUint(offset: Int): Int =
        (value as ByteArray).let {
            // The top byte is not masked, so its sign becomes the result's sign: bytes 01 00 00 00
            // give 1, while 00 00 00 80 give a negative value.
            val result =
                ((it[offset].toInt() and 255) or ((it[offset + 1].toInt() and 255) shl 8) or ((it[offset + 2].toInt() and 255) shl 16) or (it[offset + 3].toInt() shl 24))

            // A negative result means the top byte was 0x80 or higher; the exception names the
            // offset in hex, while an offset too close to the end throws an index error first.
            if (result >= 0) result else throw ExceptionWithContext(
                null as Throwable?,
                "Encountered small uint that is out of range at offset 0x%x", offset
            )
        }
}

package app.provider

import app.core.InvokeCallback
import app.vpn.BackgroundThreadFactory
import app.vpn.ResultCallback
import app.vpn.ServiceCallbackTask
import app.vpn.ServiceRef
import service.diagnostics.AppHolder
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
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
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
 * Each constructor fixes kind and the type stored in value; methods cast value to the type they
 * expect, so calling one on a holder of another kind throws ClassCastException.
 */
class ClipboardNetworkHolder private constructor(
    @JvmField val kind: Int,
    @JvmField var value: Any?,
) : I.c_2,
    I.e,
    Flow<Any?>,
    InvokeInterface,
    P.h_2<Any?>,
    T.i_2,
    o2.h_2,
    W1.c_2,
    o2.m_2 {

    /**
     * Only the application context is stored, not the context passed in.
     */
    constructor(context: Context) : this(18, context.applicationContext)

    constructor(info: ContentInfo) : this(4, info)

    companion object {
        @JvmStatic
        fun fromIndex(index: Int): ClipboardNetworkHolder =
            ClipboardNetworkHolder(
                G1.a_2.a(
                    z1.E_2.a(
                        index
                    )
                ),
                2
            )

        // Maps the active network's transports to names; "none" without internet capability.
        @JvmStatic
        fun networkTransports(capabilities: NetworkCapabilities?): ArrayList<String> {
            val list = ArrayList<String>()
            // A null capabilities object or one without internet capability yields the single
            // entry "none".
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                ) {
                    // Wi-Fi Aware is reported as "wifi" as well.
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

    constructor(data: ClipData, source: Int) : this(3, B.g_2.j(data, source))

    constructor(value: Any?, kind: Int) : this(kind, value)

    constructor(uri: Uri?, htmlText: ClipDescription?, htmlStream: Uri?) : this(7, null) {
        this.value =
            if (Build.VERSION.SDK_INT >= 25) {
                K.g_2(uri, htmlText, htmlStream)
            } else {
                A1.a_2(uri, htmlText, htmlStream, 3)
            }
    }

    constructor(kind: Int, z: Boolean) : this(kind, null)

    /**
     * The root is stored canonicalized so it compares directly with the canonical paths produced
     * in checkWithinRoot.
     */
    constructor(file: File) : this(
        kind = 24,
        value = file.canonicalFile
    )

    constructor(owner: Q1.j_2) : this(5, CopyOnWriteArrayList<Any?>()) {
        HashMap<Any?, Any?>()
    }

    /**
     * Kind 9 holds a counter starting at 0; kind 11 holds the state flow that updateState and
     * getState require.
     */
    constructor(kind: Int) : this(kind, null) {
        value =
            when (kind) {
                9 -> AtomicInteger(0)
                11 -> MutableStateFlow<P.d0_2>(P.e0_2.b)
                else -> if (Build.VERSION.SDK_INT >= 26) J.k_2(this) else J.j_2(this)
            }
    }

    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(21, block)

    constructor(text: EditText) : this(
        kind = 22,
        value = z1.D(text, 15)
    )

    override fun a(o: Any?, s: String?) {
        (value as o2.n_2).c("sqlite_error", s, o)
    }

    override fun b(o: Any?) {
        (value as o2.n_2).b(o)
    }

    fun p(id: Int): J.i_2? {
        return null
    }

    fun q(id: Int): J.i_2? {
        return null
    }

    override fun build(): I.f_2 {
        return I.f_2(ClipboardNetworkHolder((value as ContentInfo.Builder).build()))
    }

    constructor(view: TextView) : this(
        kind = 23,
        value = V.g_2(
            view
        )
    )

    override fun c(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun d(): Int {
        return (value as ContentInfo).flags
    }

    override fun e(): ContentInfo {
        return (value as ContentInfo)
    }

    override fun f(call: n2.k_2, result: n2.l) {
        // Only "check" is answered; any other method name goes to result.a().
        when {
            "check" == call.g -> {
                val connectivityManager = (value as ClipboardNetworkHolder).value as ConnectivityManager
                result.b(
                    networkTransports(
                        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    )
                )
            }
            else -> result.a()
        }
    }

    override fun g(listener: o2.g_2?) {
        (value as U1.c_2).m = listener
    }

    @Suppress("UNCHECKED_CAST")
    override fun getData(): Flow<Any?> {
        return (value as P.h_2<Any?>).getData()
    }

    override fun h(uri: Uri) {
        B.g_2.r(value as ContentInfo.Builder, uri)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            10 -> {
                (value as z1.D).collect(
                    P.s_2(collector, 0)
                )
            }

            else -> {
                // The SafeCollector is bound to the caller's context and released in finally, even
                // when the block throws.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    (value as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }
        }
    }

    override fun j(): Int {
        return (value as ContentInfo).source
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun k(transform: suspend (Any?) -> Any?): Any? {
        return (value as P.h_2<Any?>).k(
            S.d_2(
                transform,
                null,
                0
            )
        )
    }

    override fun l(callback: p3.i_2) {
        val threadFactory = T.a_2(
            "EmojiCompatInitializer"
        )
        // At most one worker thread; tasks queue in an unbounded deque, and the thread exits after
        // 15 seconds idle.
        val executor = ThreadPoolExecutor(
            0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque(), threadFactory
        ).apply { allowCoreThreadTimeOut(true) }
        executor.execute(
            T.l(
                this, callback, executor, 0
            )
        )
    }

    override fun n(flags: Int) {
        B.g_2.q(value as ContentInfo.Builder, flags)
    }

    // Resolves the file canonically and rejects anything outside the root directory.
    @Throws(FileNotFoundException::class)
    fun checkWithinRoot(file: File): File =
        (value as File).let { root ->
            val canonicalFile =
                try {
                    // Canonicalizing resolves ".." and symbolic links before the prefix check, so
                    // "data:../x" cannot escape the root; an IOException is reported as
                    // FileNotFoundException.
                    file.canonicalFile
                } catch (e: IOException) {
                    throw FileNotFoundException("Invalid document path")
                }
            // The separator is appended so a sibling such as /a/rootX does not pass as inside
            // /a/root; the root itself is accepted by the equality test.
            if (canonicalFile != root &&
                !canonicalFile.path.startsWith(root.path + File.separator)
            ) {
                throw FileNotFoundException("Document is outside the Data root")
            }
            canonicalFile
        }

    @Throws(FileNotFoundException::class)
    fun getFileForDocumentId(documentId: String): File {
        var file = value as File
        // "data:" and "/" both name the root; a "data:" prefix is resolved relative to the root,
        // any other ID must be absolute, and every result still goes through checkWithinRoot.
        if (documentId != "data:" && documentId != "/") {
            file =
                if (documentId.startsWith("data:")) {
                    File(file, documentId.removePrefix("data:"))
                } else {
                    if (!File(documentId).isAbsolute) {
                        throw FileNotFoundException("Invalid document ID")
                    }
                    File(documentId)
                }
        }
        return checkWithinRoot(file)
    }

    override fun onCancel() {
        (value as U1.c_2).m = null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResult(result: String) {
        // Kind selects which callback type value holds; the result string is passed through
        // unchanged.
        when (kind) {
            14 -> (value as (String) -> Any?).invoke(result)
            15 -> (value as ResultCallback).invoke(result)
            else -> (value as InvokeCallback).invoke(result)
        }
    }

    fun u(
        action: Int,
        arg: Int,
        bundle: Bundle?
    ): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun updateState(newState: P.d0_2) {
        (value as MutableStateFlow<P.d0_2>).update { current ->
            when {
                // A current value of P.W_2 or the initial P.e0_2.b is always replaced; P.c_2 is
                // replaced only by a state with a larger a; P.U_2 is never replaced.
                current is P.W_2 || current == P.e0_2.b -> newState
                current is P.c_2 ->
                    if (newState.a > current.a) newState else current

                current is P.U_2 -> current
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getState(): P.d0_2 = (value as MutableStateFlow<P.d0_2>).value

    override fun setExtras(bundle: Bundle) {
        B.g_2.s(value as ContentInfo.Builder, bundle)
    }

    fun onServiceDisconnected(backgroundThreadFactory: BackgroundThreadFactory) {
        // Snapshot the service under the lock, then call the listener outside it.
        val service = synchronized(this) { (value as ServiceRef?)?.service }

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

    override fun toString(): String {
        // Kind 4 wraps a ContentInfo and kind 27 a String; other kinds use the default toString.
        return if (kind == 4) {
            "ContentInfoCompat{${value as ContentInfo}}"
        } else if (kind == 27) {
            "<${value as String}>"
        } else {
            super.toString()
        }
    }

    /**
     * Little-endian; masking with 255 stops sign extension, e.g. bytes 0x34, 0x12 give 0x1234 =
     * 4660. offset + 1 must lie inside the array.
     */
    fun readUInt16(offset: Int): Int =
        (value as ByteArray).let {
            ((it[offset].toInt() and 255) or ((it[offset + 1].toInt() and 255) shl 8))
        }

    // Little-endian 32-bit read that must not come out negative.
    fun readSmallUint(offset: Int): Int =
        (value as ByteArray).let {
            // Byte 3 is left unmasked because shl 24 discards its sign-extension bits anyway; a
            // set top bit makes the result negative, e.g. bytes 00 00 00 80 give Int.MIN_VALUE and
            // throw.
            val i2 =
                ((it[offset].toInt() and 255) or ((it[offset + 1].toInt() and 255) shl 8) or ((it[offset + 2].toInt() and 255) shl 16) or (it[offset + 3].toInt() shl 24))

            if (i2 >= 0) i2 else throw N0.c_2(
                null,
                "Encountered small uint that is out of range at offset 0x%x", offset
            )
        }
}

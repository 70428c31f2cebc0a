/*
 * Gathers unrelated static helpers in the companion of an abstract class. The class's own abstract
 * members are hooks over Guava AbstractFuture waiters, string coding and view offsets. The helpers
 * fall into groups: byte handling (full stream reads, UTF-8 chunking and rejoining, block
 * doubling), coroutine plumbing, Android intents, toasts, broadcasts and resources, Tink parameter
 * serialization, Flutter cookie-manager channel wiring, and dex encoded_value reading. Some pairs
 * only work together: splitUtf8Chunks with concatToString, serializeParameters with
 * parseParameters, readEncodedValue with skipEncodedValue. The intent and broadcast helpers read
 * AppHolder.application with !!, so it must be set before any of them run. The file-level Suppress
 * lets the code reach library members that are not normally visible, such as makeCompletingOnce
 * and the TooltipCompatHandler fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.util

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.graphics.drawable.toBitmap
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException

import kotlinx.coroutines.channels.ProducerScope

import com.google.protobuf.ExtensionRegistryLite

import androidx.core.graphics.ColorUtils

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.unboxState

import com.android.tools.smali.dexlib2.dexbacked.DexBackedDexFile

import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedAnnotationEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedArrayEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedEnumEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedFieldEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedMethodHandleEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedMethodTypeEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedMethodEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedStringEncodedValue
import com.android.tools.smali.dexlib2.dexbacked.value.DexBackedTypeEncodedValue

import com.android.tools.smali.util.ExceptionWithContext

import com.google.common.util.concurrent.AbstractFuture
import com.google.common.util.concurrent.AbstractFuture.Listener
import com.google.common.util.concurrent.AbstractFuture.Waiter

import androidx.appcompat.content.res.AppCompatResources
import com.android.tools.smali.dexlib2.util.Preconditions

import com.android.tools.smali.dexlib2.immutable.value.ImmutableBooleanEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableByteEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableCharEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableDoubleEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableFloatEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableIntEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableLongEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableNullEncodedValue
import com.android.tools.smali.dexlib2.immutable.value.ImmutableShortEncodedValue

import com.google.crypto.tink.Parameters

import com.google.crypto.tink.proto.KeyTemplate

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

import io.flutter.plugins.webviewflutter.AndroidWebKitError

import kotlinx.coroutines.internal.ScopeCoroutine

import com.google.crypto.tink.internal.LegacyProtoParameters
import com.google.crypto.tink.internal.MutableSerializationRegistry
import com.google.crypto.tink.internal.ProtoParametersSerialization

import service.diagnostics.ComponentNames
import service.diagnostics.ServiceAction
import service.diagnostics.ServiceInstanceIdentity
import service.diagnostics.ServiceLifecycleEvent
import service.diagnostics.AppHolder

import io.flutter.plugin.common.BasicMessageChannel
import androidx.appcompat.widget.TintTypedArray

import tasks.ToastTask

import com.google.android.material.resources.MaterialAttributes

import tokens.IdentityResult

import androidx.appcompat.widget.TooltipCompat
import androidx.appcompat.widget.TooltipCompatHandler

import com.android.tools.smali.dexlib2.ValueType
import com.android.tools.smali.dexlib2.dexbacked.DexReader
import com.android.tools.smali.dexlib2.iface.value.EncodedValue

import androidx.window.core.Version

import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonCodec
import io.flutter.plugins.webviewflutter.PigeonApiCookieManager
import webview.CookieManagerHandler

import java.io.BufferedInputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.ArrayDeque
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.reflect.KClass

abstract class AppUtils {

    abstract fun setNext(node: Waiter, next: Waiter?)

    abstract fun setThread(node: Waiter, thread: Thread?)

    abstract fun compareAndSetListener(future: AbstractFuture<*>, listener: Listener?): Boolean

    abstract fun compareAndSetValue(future: AbstractFuture<*>, expected: Any?, update: Any?): Boolean

    abstract fun compareAndSetWaiters(
        future: AbstractFuture<*>,
        expected: Waiter?,
        update: Waiter?,
    ): Boolean

    /**
     * Decodes a string from a byte range of [buf].
     */
    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeString(buf: ByteArray, start: Int, exclEnd: Int): String

    /**
     * Encodes [str] into [buf].
     */
    abstract fun encodeString(str: String, buf: ByteArray, pos: Int, len: Int): Int

    abstract fun applyOffset(target: View, xOffset: Float, yOffset: Float)

    companion object {

        @JvmField
        var lastToast: Toast? = null

        // Picks the chunk size for splitUtf8Chunks from the total byte count. Up to 100 KiB stays
        // one chunk, up to 1 MiB uses 64 KiB, up to 10 MiB uses 128 KiB, and anything larger uses
        // 256 KiB. A total of 0 gives size 0, and the split loop then never runs.
        private fun computeChunkSize(total: Int): Int = when {
            total <= 100 * 1024 -> total
            total <= 1 * 1024 * 1024 -> 65536
            total <= 10 * 1024 * 1024 -> 131072
            else -> 262144
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readFully(
            bin: BufferedInputStream,
            dst: ByteArray,
        ) {
            var offset = 0
            val length: Int = dst.size
            if (length < 0 || length > dst.size) {
                throw IndexOutOfBoundsException(/* message= */
                    "trying to read invalid offset/length range")
            }
            // Keeps calling read because one call may return fewer bytes than asked, and each call
            // asks only for the bytes still missing. A -1 from the stream ends the loop early. An
            // empty dst reads nothing and returns.
            while (offset < length) {
                val read = bin.read(dst, offset, length - offset)
                if (read == -1) {
                    break
                }
                offset += read
            }
            // Turns a short read into an error. Example: a 10-byte dst on a stream holding 6 bytes
            // reads 6, gets -1, and throws with "6 bytes; 10 bytes expected". The 6 bytes already
            // read stay in dst.
            if (offset != dst.size) {
                throw EOFException(
                    "reached end of stream after reading $offset bytes; ${dst.size} bytes expected"
                )
            }
        }

        @JvmStatic
        suspend fun awaitChannelClose(channel: ProducerScope<*>, onClose: () -> Unit) {
            // A producer scope is itself the coroutine's Job, so comparing identities confirms the
            // call runs directly in that producer and not in a child or another coroutine.
            if (currentCoroutineContext()[Job] !== channel) {
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            }
            try {
                // Suspends until the channel closes, when the close handler resumes the
                // continuation. If the coroutine is cancelled first, the suspension throws
                // CancellationException instead.
                suspendCancellableCoroutine<Unit> { cont ->
                    channel.invokeOnClose { cont.resume(Unit) }
                }
            } finally {
                // Sits in finally so onClose runs both on a normal close and on cancellation.
                onClose()
            }
        }

        // Cuts the UTF-8 bytes, not the characters, so a multi-byte character can straddle two
        // chunks. A single chunk may therefore fail to decode alone; only concatToString over all
        // chunks in order restores the string. Example: 307200 bytes use size 65536, giving four
        // full chunks and a last one of 45056 bytes. An empty string yields an empty list.
        @JvmStatic
        fun splitUtf8Chunks(data: String): ArrayList<ByteArray> {
            val bytes: ByteArray = data.toByteArray(Charsets.UTF_8)
            val total = bytes.size
            val chunks = arrayListOf<ByteArray>()
            var offset = 0
            val size = computeChunkSize(total)
            while (offset < total) {
                // minOf keeps the last chunk short instead of reading past the end of the array.
                val end = minOf(offset + size, total)
                val chunk = bytes.copyOfRange(offset, end)
                chunks.add(chunk)
                offset = end
            }

            return chunks
        }

        @JvmStatic
        fun concatToString(
            chunks: List<ByteArray>,
        ): String {
            // Sums the sizes first, so one buffer of the exact length is allocated and filled in
            // order. Decoding happens once over the whole buffer, which rejoins characters split
            // across chunk edges. An empty list gives an empty string.
            val totalLength = chunks.sumOf { it.size }
            val buffer = ByteArray(totalLength)

            var position = 0
            for (chunk in chunks) {
                chunk.copyInto(buffer, destinationOffset = position)
                position += chunk.size
            }

            return buffer.toString(Charsets.UTF_8)
        }

        @JvmStatic
        fun classifyErrorMessage(message: String): String {
            // Trimming and lowercasing make the match case-insensitive. Checks run top to bottom
            // and the first substring found wins, so "Binder died: disconnected" maps to
            // binder_died, not service_disconnected. Anything unmatched, an empty message
            // included, becomes service_failure.
            val normalized = message.trim().lowercase()
            return when {
                "binder died" in normalized -> "binder_died"
                "binding died" in normalized -> "binder_died"
                "null binding" in normalized -> "null_binding"
                "invocation failed" in normalized -> "invocation_failed"
                "link to death" in normalized -> "invocation_failed"
                "disconnected" in normalized -> "service_disconnected"
                else -> "service_failure"
            }
        }

        @JvmStatic
        fun Context.showToastOnMain(msg: String) {
            // Posting to the main Looper lets this be called from any thread. It returns at once,
            // and the toast appears when the main thread runs the task.
            Handler(Looper.getMainLooper()).post(ToastTask(this, msg, 2))
        }

        @JvmStatic
        @JvmName("showToast")
        fun Application.postToast(message: String) {
            // Posts to the main thread like showToastOnMain, but Java sees it as showToast and it
            // passes 1 as the last ToastTask argument.
            Handler(Looper.getMainLooper()).post(ToastTask(this, message, 1))
        }

        /**
         * Takes chunks from the front of [chunks] until [length] bytes are collected.
         */
        @JvmStatic
        fun combineChunks(chunks: ArrayDeque<ByteArray>, length: Int): ByteArray {
            // An empty deque yields an empty array, whatever length was asked for.
            if (chunks.isEmpty()) {
                return ByteArray(0)
            }
            val first = chunks.remove()
            // An exact fit returns the removed array itself with no copy, so the caller shares
            // that array.
            if (first.size == length) {
                return first
            }
            var remaining = length - first.size
            // copyOf pads with zeros or truncates to length. If the first chunk is longer than
            // length, remaining goes negative, the loop is skipped and the extra bytes are
            // dropped. Example: chunks of 3 and 4 bytes with length 5 copy 3 bytes, then take 2
            // bytes from the second chunk into offset 3.
            val result = first.copyOf(length)
            while (remaining > 0) {
                // remove() throws NoSuchElementException if the deque runs out before length is
                // reached. A chunk that is only partly used is still removed, so its unused tail
                // does not go back into the deque.
                val next = chunks.remove()
                val count = minOf(remaining, next.size)
                System.arraycopy(next, 0, result, length - remaining, count)
                remaining -= count
            }
            return result
        }

        /**
         * Doubles a 16-byte block: shifts it left by one bit and, when the top bit
         * was set, reduces with 0x87.
         */
        @JvmStatic
        fun doubleBlock(value: ByteArray): ByteArray {
            if (value.size != 16) {
                throw IllegalArgumentException("value must be a block.")
            }
            val result = ByteArray(16)
            for (i in 0 until 16) {
                // Each byte is shifted left, and its low bit is then filled from the top bit of
                // the next byte. The carry thus moves from byte i+1 into byte i, and the 16 bytes
                // shift as one big-endian number.
                val shifted = (value[i].toInt() shl 1 and 0xfe).toByte()
                result[i] = shifted
                if (i < 15) {
                    result[i] = (value[i + 1].toInt() shr 7 and 1 or shifted.toInt()).toByte()
                }
            }
            val last = result[15]
            // toInt sign-extends value[0], so shr 7 gives -1 when its top bit is set and 0
            // otherwise. Masking with 0x87 then yields 0x87 or 0 without a branch. Example:
            // value[0] = 0x80 is -128, shr 7 gives -1, and 0x87 is XORed into the last byte;
            // value[0] = 0x40 gives 0 and leaves the last byte unchanged.
            result[15] = (value[0].toInt() shr 7 and 0x87 xor last.toInt()).toByte()
            return result
        }

        @JvmStatic
        fun layerColor(backgroundColor: Int, overlayColor: Int, overlayAlpha: Float): Int {
            // Scales the overlay's own alpha by overlayAlpha before compositing it over the
            // background. Example: an opaque overlay with overlayAlpha 0.5 gets alpha round(127.5)
            // = 128.
            return ColorUtils.compositeColors(
                ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * overlayAlpha)),
                backgroundColor
            )
        }

        @JvmStatic
        fun buildTokenResult(token: String, order: Long): IdentityResult {
            val trimmed = token.trim()
            // A blank token with order 0 gives no identity but true. Any other blank token, or an
            // order at or below 0, gives no identity and false. Anything else gives an identity
            // with the trimmed token. Examples: (" ", 0) gives null and true; ("abc", 0) gives
            // null and false; (" abc ", 3) gives identity "abc" with order 3.
            if (trimmed.isEmpty() && order == 0L) return IdentityResult(null, true)
            if (trimmed.isEmpty() || order <= 0L) return IdentityResult(null, false)
            return IdentityResult(
                ServiceInstanceIdentity(trimmed, order),
                true
            )
        }

        @JvmStatic
        fun sendServiceBroadcast(event: ServiceLifecycleEvent, identity: ServiceInstanceIdentity) {
            // Builds the broadcast from the event's action and limits delivery to this app's
            // package. The identity's token and activation order travel as two extras.
            val intent = Intent()
            intent.setAction(getIntentAction(event))
            intent.setPackage(AppHolder.currentPackageName())
            intent.putExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN", identity.token)
            intent.putExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", identity.activationOrder)
            // AppHolder.application must already be set, or this throws NullPointerException.
            val context = AppHolder.application!!
            // The permission argument also limits receipt to apps that hold the package-scoped
            // RECEIVE_BROADCASTS permission, on top of the setPackage limit.
            context.sendBroadcast(intent, AppHolder.currentPackageName() + ".permission.RECEIVE_BROADCASTS")
        }

        @JvmStatic
        fun getIntentAction(action: ServiceLifecycleEvent): String {
            // Yields "<package>.intent.action.<event name>". getActionName uses ".action." without
            // "intent", so lifecycle broadcasts and service actions do not collide.
            return "${AppHolder.application!!.packageName}.intent.action.${action.name}"
        }

        // Both branches return three entries in the same order: code, message, details. A
        // AndroidWebKitError has no details.
        @JvmStatic
        fun describeError(error: Throwable): ArrayList<Any?> = when (error) {
            is AndroidWebKitError -> arrayListOf(
                error.code,
                error.message,
                null
            )

            else -> arrayListOf(
                error.javaClass.simpleName,
                error.toString(),
                "Cause: ${error.cause}, Stacktrace: ${Log.getStackTraceString(error)}"
            )
        }

        @JvmStatic
        fun getActionName(action: ServiceAction): String {
            return "${AppHolder.application!!.packageName}.action.${action.name}"
        }

        @JvmStatic
        fun createIntentFor(kClass: KClass<*>): Intent {
            // Builds an explicit intent to kClass inside this app, so AppHolder.application must
            // already be set.
            return Intent(AppHolder.application!!, kClass.java)
        }

        @JvmStatic
        fun createActionIntent(action: ServiceAction): Intent {
            return Intent().apply {
                // Setting the component makes the intent explicit, so the action is delivered to
                // the target but does not choose it.
                component = ComponentNames.target
                setPackage(AppHolder.currentPackageName())
                setAction(getActionName(action))
                // NEW_TASK is needed to start an activity from a non-activity context. Combined
                // with MULTIPLE_TASK, a new task is started each time instead of an existing one
                // being reused.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            }
        }

        // The request code is always 0, so intents that are equal under Intent.filterEquals share
        // one PendingIntent, and FLAG_UPDATE_CURRENT gives it the latest intent's extras.
        // FLAG_IMMUTABLE stops the sender from changing the intent and meets the mutability-flag
        // requirement from API 31 on.
        @JvmStatic
        fun createActivityPendingIntent(intent: Intent): PendingIntent =
            PendingIntent.getActivity(
                AppHolder.application!!,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        @JvmStatic
        fun formatFileSize(bytes: Long): String {
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            var value = bytes.toDouble()
            var index = 0
            // Divides by 1024 until the value is below 1024 or TB is reached. Examples: 1023 gives
            // "1023B", 1536 gives "1.5KB", and 5 × 1024^5 stays in TB as "5120.0TB". Negative
            // sizes never enter the loop and print as bytes.
            while (value >= 1024.0 && index < 4) {
                value /= 1024.toDouble()
                index++
            }
            if (index == 0) {
                return "${value.toLong()}${units[index]}"
            }
            // String.format uses the default locale, so the decimal separator may be a comma, as
            // in "1,5KB".
            return String.format("%.1f${units[index]}", value)
        }

        // Runs on the IO dispatcher because the package manager call may do disk or binder work. A
        // missing package surfaces as PackageManager.NameNotFoundException from the call.
        @JvmStatic
        suspend fun loadApplicationIcon(packageManager: PackageManager, packageName: String): Drawable =
            withContext(Dispatchers.IO) { packageManager.getApplicationIcon(packageName) }

        @JvmStatic
        suspend fun saveDrawableAsWebp(drawable: Drawable, file: File) {
            // toBitmap may return a BitmapDrawable's existing bitmap rather than a new one. That
            // is why the finally block compares identities before recycling.
            var bitmap: Bitmap =
                withContext(Dispatchers.Default) { drawable.toBitmap() }

            try {
                FileOutputStream(file).use { output ->
                    val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Bitmap.CompressFormat.WEBP_LOSSY
                    } else {
                        @Suppress("DEPRECATION")
                        Bitmap.CompressFormat.WEBP
                    }
                    bitmap.compress(
                        format,
                        90, // quality 0-100
                        output
                    )
                }
            } finally {
                // The bitmap is recycled even when writing fails, since the file may be left
                // unfinished. A BitmapDrawable's own bitmap is kept: the drawable still draws it.
                if (bitmap !== (drawable as? BitmapDrawable)?.bitmap && !bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }

        /**
         * Runs [block] directly in the caller's thread and returns its final state,
         * or the suspended marker when it has not completed yet.
         */
        @JvmStatic
        fun runUndispatched(
            coroutine: ScopeCoroutine<*>,
            receiver: ScopeCoroutine<*>,
            block: (ScopeCoroutine<*>, ScopeCoroutine<*>) -> Any?
        ): Any? {
            // Any throw from block becomes a CompletedExceptionally state, so it takes the same
            // completion path as a normal result. The block receives receiver first and coroutine
            // second.
            val result: Any? = try {
                block(receiver, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e, false)
            }
            // The block suspended, so completion happens later through the coroutine's
            // continuation.
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // makeCompletingOnce records the result. If child coroutines are still running, the
            // scope cannot finish yet, and the caller sees a suspension.
            val state = coroutine.makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            // A failed final state, from the block or from a child, is rethrown to the caller
            // instead of returned.
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            // unboxState strips the internal wrapper, so the caller gets the plain value.
            return state.unboxState()
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun serializeParameters(parameters: Parameters): ByteArray {
            // Legacy parameters already hold their key template; other parameters are serialized
            // through the global registry.
            if (parameters is LegacyProtoParameters) {
                return parameters.serialization.keyTemplate.toByteArray()
            } else {
                // Both branches yield the KeyTemplate proto bytes, which is the format
                // parseParameters reads back.
                val serialization = MutableSerializationRegistry.globalInstance().serializeParameters(parameters, ProtoParametersSerialization::class.java)
                return serialization.keyTemplate.toByteArray()
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun parseParameters(data: ByteArray): Parameters {
            val template = try {
                // InvalidProtocolBufferException is an IOException, so malformed bytes reach the
                // caller as GeneralSecurityException.
                KeyTemplate.parseFrom(data, ExtensionRegistryLite.getEmptyRegistry())
            } catch (e: IOException) {
                throw GeneralSecurityException("Failed to parse proto", e)
            }
            val registry = MutableSerializationRegistry.globalInstance()
            val serialization = ProtoParametersSerialization.create(template)
            // If no parser is registered for this type URL, the template is kept as legacy
            // parameters instead of failing.
            if (!registry.hasParserForParameters(serialization)) {
                return LegacyProtoParameters(serialization)
            }
            return registry.parseParameters(serialization)
        }

        @JvmStatic
        fun isContentSizingEnabled(context: Context): Boolean {
            // Uses the application context so the lookup reads this app's manifest meta-data,
            // whatever context is passed in.
            val appContext = context.applicationContext
            val pm = appContext.packageManager

            return try {
                val ai = pm.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
                val bundle = ai.metaData

                // A missing meta-data bundle and a missing key both read as false, so the flag is
                // on only when the manifest sets it to true.
                bundle?.getBoolean("io.flutter.embedding.android.EnableContentSizing", false) ?: false
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("ContentSizingFlag", "Could not get metadata", e)
                false
            }
        }

        @JvmStatic
        fun isLargeFontScale(context: Context): Boolean {
            val configuration = context.resources.configuration
            val fontScale = configuration.fontScale
            // The threshold is inclusive: a scale of exactly 1.3 counts as large, while 1.15 does
            // not.
            return fontScale >= 1.3f
        }

        @JvmStatic
        fun setUpCookieManager(
            binaryMessenger: BinaryMessenger,
            api: PigeonApiCookieManager?
        ) {
            val registrar = api?.pigeonRegistrar
            // Without an api there is no registrar, so a fresh pigeon codec is built just to
            // construct the channels that are then cleared.
            val codec: MessageCodec<Any?> = if (registrar != null) registrar.getCodec() else AndroidWebkitLibraryPigeonCodec()
            val instanceChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.instance", codec,
                null
            )
            // A null api clears the handler, which unregisters the channel. The second
            // handler argument selects the method and matches the channel: 0 instance, 1
            // setCookie, 2 removeAllCookies, 3 setAcceptThirdPartyCookies, 4 getCookies.
            if (api != null) {
                instanceChannel.setMessageHandler(
                    CookieManagerHandler(
                        api,
                        0
                    )
                )
            } else {
                instanceChannel.setMessageHandler(null)
            }
            // Repeats the register-or-clear step with one channel per cookie-manager call. Each
            // channel name must match the name the Dart side sends on, or its messages go
            // unanswered.
            val setCookieChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.setCookie",
                codec, null
            )
            if (api != null) {
                setCookieChannel.setMessageHandler(
                    CookieManagerHandler(
                        api,
                        1
                    )
                )
            } else {
                setCookieChannel.setMessageHandler(null)
            }
            val removeAllCookiesChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.removeAllCookies",
                codec, null
            )
            if (api != null) {
                removeAllCookiesChannel.setMessageHandler(
                    CookieManagerHandler(
                        api,
                        2
                    )
                )
            } else {
                removeAllCookiesChannel.setMessageHandler(null)
            }
            val setAcceptThirdPartyCookiesChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.setAcceptThirdPartyCookies",
                codec, null
            )
            if (api != null) {
                setAcceptThirdPartyCookiesChannel.setMessageHandler(
                    CookieManagerHandler(
                        api,
                        3
                    )
                )
            } else {
                setAcceptThirdPartyCookiesChannel.setMessageHandler(null)
            }
            val getCookiesChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.CookieManager.getCookies",
                codec, null
            )
            if (api != null) {
                getCookiesChannel.setMessageHandler(
                    CookieManagerHandler(
                        api,
                        4
                    )
                )
            } else {
                getCookiesChannel.setMessageHandler(null)
            }
        }

        @JvmStatic
        fun resolveColorAttr(
            view: View,
            colorAttr: Int
        ): Int {
            val ctx = view.context
            // Throws when the attribute is not set in the view's theme, and puts the view's class
            // name into that error message.
            val typed = MaterialAttributes.resolveTypedValueOrThrow(
                view.context, colorAttr,
                view.javaClass.canonicalName
            )
            // A resource id means the attribute points at a color resource, which getColor
            // resolves. Otherwise data holds an inline color value directly.
            return if (typed.resourceId != 0) ctx.getColor(typed.resourceId) else typed.data
        }

        @JvmStatic
        fun resolveColorStateList(
            context: Context,
            attributes: TintTypedArray,
            attribute: Int
        ): ColorStateList? {
            // Reads through the wrapped TypedArray to get the raw resource id, which
            // AppCompatResources can load with theme support. With no resource id, or when that
            // load returns null, the wrapper's own getColorStateList handles the attribute,
            // including inline color literals.
            val backingArray = attributes.wrappedTypeArray
            if (backingArray.hasValue(attribute)) {
                val resourceId = backingArray.getResourceId(attribute, 0)
                if (resourceId != 0) {
                    val baseColor: ColorStateList? = AppCompatResources.getColorStateList(context, resourceId)
                    if (baseColor != null) {
                        return baseColor
                    }
                }
            }
            return attributes.getColorStateList(attribute)
        }

        @JvmStatic
        fun readColorStateList(
            context: Context,
            arr: TypedArray,
            index: Int
        ): ColorStateList? {
            // Uses the same resolution order as resolveColorStateList, but over a plain
            // TypedArray.
            if (arr.hasValue(index)) {
                val resourceId = arr.getResourceId(index, 0)
                if (resourceId != 0) {
                    val baseColor: ColorStateList? = AppCompatResources.getColorStateList(context, resourceId)
                    if (baseColor != null) {
                        return baseColor
                    }
                }
            }
            return arr.getColorStateList(index)
        }

        @JvmStatic
        fun readDrawable(
            context: Context,
            arr: TypedArray,
            index: Int
        ): Drawable? {
            // AppCompatResources can inflate vector drawables on releases without native support.
            // The array's getDrawable is the fallback when there is no resource id or the load
            // yields null.
            if (arr.hasValue(index)) {
                val resourceId = arr.getResourceId(index, 0)
                if (resourceId != 0) {
                    val vector: Drawable? = AppCompatResources.getDrawable(context, resourceId)
                    if (vector != null) {
                        return vector
                    }
                }
            }
            return arr.getDrawable(index)
        }

        @JvmStatic
        fun setTooltipText(
            view: View,
            tooltipText: CharSequence?
        ) {
            // From API 26 on, the framework tooltip is used and no compat handler state is
            // touched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TooltipCompat.Api26Impl.setTooltipText(view, tooltipText)
                return
            }
            val pending = TooltipCompatHandler.sPendingHandler
            // Drops a show still scheduled for this view, so the old text cannot appear after the
            // change.
            if (pending != null && pending.mAnchor == view) {
                TooltipCompatHandler.setPendingHandler(null)
            }
            // Empty or null text removes the tooltip: it is hidden if it is showing for this view,
            // and the long-click and hover hooks are undone.
            if (TextUtils.isEmpty(tooltipText)) {
                val active = TooltipCompatHandler.sActiveHandler
                if (active != null && active.mAnchor == view) {
                    active.hide()
                }
                view.setOnLongClickListener(null)
                view.isLongClickable = false
                view.setOnHoverListener(null)
                return
            }
            // The handler is not stored here; constructing it with non-empty text is the whole
            // step.
            TooltipCompatHandler(view, tooltipText)
        }

        /**
         * Reads one dex encoded_value: a header byte (type in the low 5 bits,
         * argument in the high 3 bits) followed by its payload.
         */
        @JvmStatic
        fun readEncodedValue(dexFile: DexBackedDexFile, reader: DexReader<*>): EncodedValue {
            val buffer = reader.dexBuf
            val startOffset = reader.offset
            try {
                val header = buffer.buf[startOffset]
                // The reader moves past the header before any branch runs, so each branch reads
                // its payload from the next byte.
                reader.offset = startOffset + 1
                val valueType = header.toInt() and 0x1f
                // Masking with 0xff before ushr stops negative header bytes from being
                // sign-extended. Example: header 0xE0 is -32 as an Int; masked it is 224, so
                // valueArg is 7 and valueType is 0.
                val valueArg = (header.toInt() and 0xff) ushr 5
                when (valueType) {
                    ValueType.BYTE -> {
                        // For fixed-size numbers, valueArg is the payload length minus one, and
                        // checkValueArg caps it per type: 7 for an 8-byte LONG, 3 for INT. BYTE
                        // always has exactly one payload byte, read directly.
                        Preconditions.checkValueArg(valueArg, 0)
                        val offset = reader.offset
                        val value = buffer.buf[offset]
                        reader.offset = offset + 1
                        return ImmutableByteEncodedValue(value)
                    }
                    ValueType.LONG -> {
                        Preconditions.checkValueArg(valueArg, 7)
                        // readSizedLong and readSizedInt sign-extend the stored bytes; CHAR uses
                        // the unsigned reader because char is unsigned.
                        return ImmutableLongEncodedValue(reader.readSizedLong(valueArg + 1))
                    }
                    ValueType.SHORT -> {
                        Preconditions.checkValueArg(valueArg, 1)
                        return ImmutableShortEncodedValue(reader.readSizedInt(valueArg + 1).toShort())
                    }
                    ValueType.CHAR -> {
                        Preconditions.checkValueArg(valueArg, 1)
                        return ImmutableCharEncodedValue(reader.readSizedSmallUint(valueArg + 1).toChar())
                    }
                    ValueType.INT -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return ImmutableIntEncodedValue(reader.readSizedInt(valueArg + 1))
                    }
                    ValueType.FLOAT -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        // Float and double payloads store only the high-order bytes, so those
                        // bytes are zero-filled on the right before the bits are reinterpreted.
                        return ImmutableFloatEncodedValue(Float.fromBits(reader.readSizedRightExtendedInt(valueArg + 1)))
                    }
                    ValueType.DOUBLE -> {
                        Preconditions.checkValueArg(valueArg, 7)
                        return ImmutableDoubleEncodedValue(Double.fromBits(reader.readSizedRightExtendedLong(valueArg + 1)))
                    }
                    ValueType.METHOD_TYPE -> {
                        // Index kinds cap valueArg at 3 because their indexes fit in at most 4
                        // bytes.
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedMethodTypeEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.METHOD_HANDLE -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedMethodHandleEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.STRING -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedStringEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.TYPE -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedTypeEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.FIELD -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedFieldEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.METHOD -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedMethodEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.ENUM -> {
                        Preconditions.checkValueArg(valueArg, 3)
                        return DexBackedEnumEncodedValue(dexFile, reader, valueArg)
                    }
                    ValueType.ARRAY -> {
                        // Arrays and annotations carry their sizes inside the payload, so valueArg
                        // must be 0.
                        Preconditions.checkValueArg(valueArg, 0)
                        return DexBackedArrayEncodedValue(dexFile, reader)
                    }
                    ValueType.ANNOTATION -> {
                        Preconditions.checkValueArg(valueArg, 0)
                        return DexBackedAnnotationEncodedValue(dexFile, reader)
                    }
                    ValueType.NULL -> {
                        Preconditions.checkValueArg(valueArg, 0)
                        return ImmutableNullEncodedValue.INSTANCE
                    }
                    ValueType.BOOLEAN -> {
                        Preconditions.checkValueArg(valueArg, 1)
                        // BOOLEAN has no payload: the value is valueArg itself, 1 for true and 0
                        // for false.
                        if (valueArg == 1) {
                            return ImmutableBooleanEncodedValue.TRUE_VALUE
                        }
                        return ImmutableBooleanEncodedValue.FALSE_VALUE
                    }
                    else -> throw ExceptionWithContext(null as Throwable?, "Invalid encoded_value type: 0x%x", valueType)
                }
            } catch (e: Exception) {
                // Any Exception, an unknown type included, is rewrapped with the offset of the
                // header byte, which helps locate corrupt data.
                throw ExceptionWithContext.withContext(e, "Error while reading encoded value at offset 0x%x", startOffset)
            }
        }

        /**
         * Moves [reader] past one dex encoded_value without decoding it.
         */
        @JvmStatic
        fun skipEncodedValue(reader: DexReader<*>) {
            val startOffset = reader.offset
            try {
                val header = reader.dexBuf.buf[startOffset]
                val headerBits = header.toInt() and 0xff
                val nextOffset = startOffset + 1
                reader.offset = nextOffset
                when (val valueType = header.toInt() and 0x1f) {
                    // BYTE takes the header plus one payload byte.
                    ValueType.BYTE -> reader.offset = startOffset + 2
                    ValueType.SHORT, ValueType.CHAR, ValueType.INT, ValueType.LONG, ValueType.FLOAT, ValueType.DOUBLE,
                    in ValueType.METHOD_TYPE..ValueType.ENUM -> reader.offset = (headerBits ushr 5) + 1 + nextOffset
                    ValueType.ARRAY -> {
                        // An array stores its element count as uleb128, then each element is
                        // skipped recursively, so nested arrays work at any depth.
                        val size = reader.readSmallUleb128()
                        for (i in 0 until size) {
                            skipEncodedValue(reader)
                        }
                    }
                    ValueType.ANNOTATION -> {
                        DexBackedAnnotationEncodedValue.skipFrom(reader)
                    }
                    // These kinds have no payload, and the offset already points past the header.
                    ValueType.NULL, ValueType.BOOLEAN -> {}
                    else -> throw ExceptionWithContext(null as Throwable?, "Invalid encoded_value type: 0x%x", valueType)
                }
            } catch (e: Exception) {
                throw ExceptionWithContext.withContext(e, "Error while skipping encoded value at offset 0x%x", startOffset)
            }
        }

        /**
         * Parses a "major.minor.patch[-build]" version string, or returns null
         * when it is blank or does not match.
         */
        @JvmStatic
        fun parseVersion(version: String?): Version? {
            if (version == null || version.isBlank()) {
                return null
            }

            // All three numeric parts are required, since neither dotted group is optional; only
            // "-build" may be left out. Examples: "1.2.3-beta" gives 1, 2, 3 and "beta"; "1.2.3"
            // gives build ""; "1.2" and "v1.2.3" give null.
            val versionPattern = "(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?"
            val pattern = Pattern.compile(versionPattern)
            val matcher = pattern.matcher(version)

            if (!matcher.matches()) {
                return null
            }

            val majorStr = matcher.group(1) ?: return null
            // A digit run beyond Int range, such as 99999999999, makes toInt throw
            // NumberFormatException instead of returning null.
            val major = majorStr.toInt()

            val minorStr = matcher.group(2) ?: return null
            val minor = minorStr.toInt()

            val patchStr = matcher.group(3) ?: return null
            val patch = patchStr.toInt()

            val build = matcher.group(4) ?: ""

            return Version(
                major,
                minor,
                patch,
                build
            )
        }

        @JvmStatic
        inline fun Int.bitToIndex(): Int {
            // Maps a single-bit value from 1 to 512 to its bit position; for example, 64 gives 6.
            // 0, values with several bits such as 3, and values of 1024 or more throw.
            return when (this) {
                1 -> 0
                2 -> 1
                4 -> 2
                8 -> 3
                16 -> 4
                32 -> 5
                64 -> 6
                128 -> 7
                256 -> 8
                512 -> 9
                else -> throw IllegalArgumentException("type needs to be >= FIRST and <= LAST, type=$this")
            }
        }
    }
}

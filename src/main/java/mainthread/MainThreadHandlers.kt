/*
 * Builds asynchronous Handlers, whose messages are not held back by synchronization barriers. On
 * API 28 and later it calls the static createAsync through reflection. On older releases it uses
 * the three-argument constructor with async set to true, and falls back to a plain Handler when
 * that constructor cannot be found. The init block builds a coroutine dispatcher for the main
 * looper this way.
 */
package mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // Builds the main-thread context up front; any failure leaves it null.
        val mainContext = runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher(null)
        }.getOrNull()
    }

    fun createHandler(looper: Looper): android.os.Handler {
        return if (Build.VERSION.SDK_INT >= 28) {
            val method = android.os.Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )
            // The receiver is null because createAsync is static; a failed method lookup here is
            // not caught.
            method.invoke(null, looper) as android.os.Handler
        } else {
            val constructor = try {
                android.os.Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    android.os.Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (_: NoSuchMethodException) {
                return android.os.Handler(looper)
            }

            // The null callback and TRUE fill the (Looper, Callback, boolean async) signature
            // looked up above.
            constructor.newInstance(looper, null, java.lang.Boolean.TRUE)
        }
    }
}

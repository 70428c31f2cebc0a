package webview

import android.webkit.CookieManager
import android.webkit.WebView
import app.util.AppUtils
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugins.webviewflutter.PigeonApiCookieManager

/**
 * The webview_flutter_android CookieManager channel handlers (one lambda per channel in the
 * plugin), merged into one class. The kind selects the method and matches the channel that
 * AppUtils.setUpCookieManager gives it: 0 instance, 1 setCookie, 2 removeAllCookies,
 * 3 setAcceptThirdPartyCookies, 4 getCookies. Replies are [result] or the [code, message, details]
 * error list.
 */
class CookieManagerHandler(private val api: PigeonApiCookieManager, private val kind: Int) :
    BasicMessageChannel.MessageHandler<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val args = message as List<Any?>
        if (kind == 2) {
            // The only asynchronous method: it replies from its callback.
            api.removeAllCookies(args[0] as CookieManager) { result ->
                val error = result.exceptionOrNull()
                reply.reply(if (error != null) AppUtils.describeError(error) else listOf(result.getOrNull()))
            }
            return
        }
        val wrapped: List<Any?> = try {
            listOf(
                when (kind) {
                    0 -> {
                        api.pigeonRegistrar.instanceManager.addDartCreatedInstance(api.instance(), (args[0] as Number).toLong())
                        null
                    }
                    1 -> {
                        api.setCookie(args[0] as CookieManager, args[1] as String, args[2] as String)
                        null
                    }
                    3 -> {
                        api.setAcceptThirdPartyCookies(args[0] as CookieManager, args[1] as WebView, args[2] as Boolean)
                        null
                    }
                    else -> api.getCookies(args[0] as CookieManager, args[1] as String)
                }
            )
        } catch (e: Throwable) {
            AppUtils.describeError(e)
        }
        reply.reply(wrapped)
    }
}

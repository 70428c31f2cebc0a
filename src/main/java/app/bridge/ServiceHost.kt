package app.bridge

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.task.PrefixRule
import app.vpn.DispatchSupplier
import app.vpn.RangeSearchAction
import app.vpn.RuntimeDiagnosticsCollector
import app.vpn.ServiceInitAction
import app.vpn.ServiceOperation
import app.worker.WorkerPool
import com.mivario.clash.models.Package
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import service.diagnostics.AppHolder

/**
 * Activity-aware plugin that asks the user for what a VPN start needs: the notification permission
 * (at most once per host) and the VPN consent. The one pending start request lives in [workerPool]
 * with its 120 s timeout on [handler]; request codes map activity results back to it. It also
 * serves the installed-package list on [PACKAGE_CHANNEL].
 */
class ServiceHost : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    val workerPool = ServiceInitAction(5).invoke() as WorkerPool

    /** Notification-permission request codes. */
    @JvmField
    val permissionRequestCodes: MutableMap<Int, RequestKey> = ConcurrentHashMap()

    /** VPN-consent request codes. */
    @JvmField
    val consentRequestCodes: MutableMap<Int, RequestKey> = ConcurrentHashMap()

    /** Whether the request's start enables the VPN (and so needs consent). */
    @JvmField
    val pendingFlags: MutableMap<RequestKey, Boolean> = ConcurrentHashMap()

    @JvmField
    @Volatile
    var permissionAsked = false

    @JvmField
    @Volatile
    var activityRef: Reference<Activity>? = null

    @JvmField
    var componentPattern: Lazy<Any?> = lazy(DispatchSupplier(PrefixRule(emptyList()), 3) as () -> Any?)

    @JvmField
    var excludedPackages: List<String> = emptyList()

    private var context: Context? = null
    private var channel: MethodChannel? = null
    private var scope: CoroutineScope? = null
    private var activityBinding: ActivityPluginBinding? = null
    private val activityResultHandler = ActivityResultHandler(this)
    private val permissionResultHandler = PermissionResultHandler(this)
    private var requestCode = FIRST_REQUEST_CODE

    init {
        workerPool.service = RangeSearchAction(this, 3)
        workerPool.operation = ServiceOperation(5)
    }

    @Synchronized
    fun nextRequestCode(): Int = requestCode++

    /**
     * Moves the pending request for [key] to the VPN stage: without the VPN, or with consent
     * already given, it is authorized at once; otherwise the consent activity is started.
     */
    fun resolve(key: RequestKey) {
        val pending = synchronized(workerPool) {
            (workerPool.pending as PendingRequest?)?.takeIf { it.request == key }
        } ?: return
        pending.stage = PermissionType.VPN
        if (pendingFlags[key] != true) {
            workerPool.finish(key, RequestOutcome.AUTHORIZED)
            return
        }
        val activity = activityRef?.get()
        val intent = try {
            VpnService.prepare(activity ?: AppHolder.application)
        } catch (e: Exception) {
            workerPool.rejectPending(key)
            return
        }
        if (intent == null) {
            workerPool.finish(key, RequestOutcome.AUTHORIZED)
            return
        }
        if (activity == null) {
            workerPool.rejectPending(key)
            return
        }
        val code = nextRequestCode()
        consentRequestCodes[code] = key
        try {
            activity.startActivityForResult(intent, code)
        } catch (e: Exception) {
            consentRequestCodes.remove(code)
            workerPool.rejectPending(key)
        }
    }

    /** Cancels the pending start request, if any (Flutter `stop`). */
    fun release() {
        val pending = synchronized(workerPool) { workerPool.pending as PendingRequest? } ?: return
        workerPool.finish(pending.request, RequestOutcome.CANCELLED)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        channel = MethodChannel(binding.binaryMessenger, PACKAGE_CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        scope?.cancel()
        scope = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
        binding.addActivityResultListener(activityResultHandler)
        binding.addRequestPermissionsResultListener(permissionResultHandler)
        activityBinding = binding
    }

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(activityResultHandler)
        activityBinding?.removeRequestPermissionsResultListener(permissionResultHandler)
        activityBinding = null
        activityRef = null
    }

    /**
     * [METHOD_PACKAGES] answers every installed package; [METHOD_PACKAGES_BY_COMPONENTS] answers
     * the names of the packages whose name, component or dex class starts with one of the
     * argument's "prefixes", leaving out the "excluded" packages. Both answer a JSON list.
     * [METHOD_RUNTIME_DIAGNOSTICS] answers the runtime journal and the process exits.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val scan: suspend () -> Any? = when (call.method) {
            METHOD_PACKAGES -> { { collectApps(this) } }
            METHOD_RUNTIME_DIAGNOSTICS -> return RuntimeDiagnosticsCollector.collect(result)
            METHOD_PACKAGES_BY_COMPONENTS -> {
                val args = call.arguments as? Map<*, *>
                val prefixes = (args?.get("prefixes") as? List<*>)?.map { it.toString() } ?: emptyList()
                excludedPackages = (args?.get("excluded") as? List<*>)?.map { it.toString() } ?: emptyList()
                componentPattern = lazy(DispatchSupplier(PrefixRule(prefixes), 3) as () -> Any?)
                ({ collectMatchingApps(this) })
            }
            else -> {
                result.notImplemented()
                return
            }
        }
        val scope = scope ?: return result.error("PACKAGE_SCAN_FAILED", "Plugin is detached", null)
        scope.launch {
            val reply = runCatching { scan() }
            handler.post {
                reply.fold({ result.success(it) }, { result.error("PACKAGE_SCAN_FAILED", it.message, null) })
            }
        }
    }

    companion object {
        const val PACKAGE_CHANNEL = "de.vpjs.xxyun/app"
        const val METHOD_PACKAGES = "getPackages"
        const val METHOD_PACKAGES_BY_COMPONENTS = "getPackagesByComponents"
        const val METHOD_RUNTIME_DIAGNOSTICS = "getRuntimeDiagnostics"
        private const val FIRST_REQUEST_CODE = 0x5600

        /** Every installed package of the host's context. */
        @JvmStatic
        fun getInstalledPackages(host: ServiceHost): ArrayList<Package> {
            val pm = (host.context ?: AppHolder.application!!).packageManager
            val infos = if (Build.VERSION.SDK_INT >= 33) {
                pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(0))
            } else {
                pm.getInstalledPackages(0)
            }
            return infos.mapTo(ArrayList()) { info -> Package(info.packageName) }
        }

        /** JSON list of every installed package (scanner mode 1), built off the main thread. */
        @JvmStatic
        suspend fun collectApps(host: ServiceHost): Any? =
            withContext(Dispatchers.IO, InstalledPackageScanner(host, null, 1) as suspend CoroutineScope.() -> Any?)

        /** JSON list of the matching package names (scanner mode 0), built off the main thread. */
        @JvmStatic
        suspend fun collectMatchingApps(host: ServiceHost): Any? =
            withContext(Dispatchers.IO, InstalledPackageScanner(host, null, 0) as suspend CoroutineScope.() -> Any?)

        /** Points every request code of [from] at [to]; true when any code was moved. */
        @JvmStatic
        fun repoint(codes: MutableMap<Int, RequestKey>, from: RequestKey, to: RequestKey): Boolean {
            var moved = false
            for (entry in codes.entries) {
                if (entry.value == from) {
                    entry.setValue(to)
                    moved = true
                }
            }
            return moved
        }
    }
}

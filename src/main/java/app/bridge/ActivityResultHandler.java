/*
 * Handles activity results from Flutter's plugin registry and settles the consent request
 * registered under that request code through the service's worker pool.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.PluginRegistry;

public final class ActivityResultHandler implements PluginRegistry.ActivityResultListener {
 public final ServiceHost service; public ActivityResultHandler(ServiceHost service) { this.service = service; }
    /**
     * Removing the code lets each result settle its request only once. Any result code other than
     * RESULT_OK counts as DENIED, and an unknown code returns false.
     */
    @Override public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) { app.worker.WorkerPool settler = this.service.workerPool; RequestKey match = this.service.consentRequestCodes.remove(Integer.valueOf(requestCode)); if (match == null) return false; if (resultCode == Activity.RESULT_OK) settler.finish(match, RequestOutcome.AUTHORIZED); else settler.finish(match, RequestOutcome.DENIED); return true; }
}

package app.bridge;

import io.flutter.plugin.common.PluginRegistry;

public final class PermissionResultHandler implements PluginRegistry.RequestPermissionsResultListener {
 public final ServiceHost service; public PermissionResultHandler(ServiceHost service) { this.service = service; }
    /**
     * grantResults is not read here. A matched code only marks that a result arrived and hands the
     * request back to resolve.
     */
    @Override public final boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { RequestKey match = this.service.permissionRequestCodes.remove(Integer.valueOf(requestCode)); if (match == null) return false; this.service.permissionAsked = true; this.service.resolve(match); return true; }
}

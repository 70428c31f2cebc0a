package app.bridge;

public final class PermissionResultHandler implements o2.q_2 {
 public final ServicePlugin service; public PermissionResultHandler(ServicePlugin svc) { this.service = svc; }
    /**
     * grantResults is not read here. A matched code only marks that a result arrived and hands the
     * request back to continueRequest.
     */
    @Override public final boolean a(int requestCode, String[] permissions, int[] grantResults) { PermissionRequest match = (PermissionRequest) this.service.permissionRequests.remove(Integer.valueOf(requestCode)); if (match == null) return false; this.service.permissionResultReceived = true; this.service.continueRequest(match); return true; }
}

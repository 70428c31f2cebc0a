package app.bridge;

import android.app.Activity;
import android.content.Intent;

public final class ActivityResultHandler implements o2.p_2 {
 public final ServicePlugin service; public ActivityResultHandler(ServicePlugin svc) { this.service = svc; }
    /**
     * remove() makes each request code settle at most once. Unknown codes return false so other
     * handlers can claim them. Any result other than RESULT_OK, including a cancel, counts as
     * DENIED.
     */
    @Override public final boolean a(int requestCode, int resultCode, Intent intent) { A1.a_2 settler = this.service.settler; PermissionRequest match = (PermissionRequest) this.service.activityRequests.remove(Integer.valueOf(requestCode)); if (match == null) return false; if (resultCode == Activity.RESULT_OK) settler.u0(match, RequestOutcome.AUTHORIZED); else settler.u0(match, RequestOutcome.DENIED); return true; }
}

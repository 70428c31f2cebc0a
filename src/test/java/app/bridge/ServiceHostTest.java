/*
 * Tests how the service channel's start call gets through the permission host, using Robolectric
 * shadows for VPN consent, activity results, notification permission and main-looper time. Each
 * test boots the app with a syncState that enables the VPN, pulls the ServiceHost plugin out of
 * the running FlutterEngine and opens a channel from the Dart side. call then invokes start or
 * stop and idles the looper so the reply is recorded before it returns. Consent and permission
 * results are delivered through the shadow activity, and the host's request-code maps and
 * pendingFlags are checked afterwards to confirm nothing is left pending.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivario.clash.Start;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/** `start` through the permission host: notification permission, VPN consent, timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.TileShadow.class)
public class ServiceHostTest {
    /**
     * A script line of channel, method and a JSON argument; the doubled escapes are Java escaping
     * around a JSON string that itself contains quoted JSON.
     */
    static final String SYNC = "de.vpjs.xxyun/service syncState \"{\\\"vpnOptions\\\":{\\\"enable\\\":true}}\"";
    Activity activity;
    ServiceHost host;
    MethodChannel dart;
    final List<String> starts = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // Output from the boot script is discarded; only the returned activity is kept.
        activity = Start.play(new BufferedReader(new StringReader(SYNC)), new PrintStream(new ByteArrayOutputStream()));
        // getFlutterEngine cannot be called directly from here, so it is invoked reflectively with
        // access forced on.
        Method getter = FlutterActivity.class.getDeclaredMethod("getFlutterEngine");
        getter.setAccessible(true);
        FlutterEngine engine = (FlutterEngine) getter.invoke(activity);
        host = (ServiceHost) engine.getPlugins().get(ServiceHost.class);
        // Sending from the Dart-side messenger makes the host's handler for this channel name
        // receive the call as if it came from Dart.
        dart = new MethodChannel(engine.getDartExecutor().getDartSideMessenger(), "de.vpjs.xxyun/service");
    }

    /**
     * Records a success as its string value, an error as its code, or "notImplemented". The looper
     * is idled afterwards so the handler and any posted reply have run before this returns.
     */
    void call(String method, List<String> replies) {
        dart.invokeMethod(method, null, new MethodChannel.Result() {
            public void success(Object value) { replies.add(String.valueOf(value)); }
            public void error(String code, String message, Object details) { replies.add(code); }
            public void notImplemented() { replies.add("notImplemented"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the next activity started for a result, which here is the VPN consent dialog
     * launched by start.
     */
    ShadowActivity.IntentForResult consentActivity() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void alreadyAllowedStartIsAuthorized() throws Exception {
        // With no prepare intent set, the VPN counts as already allowed. Line index 2 of the
        // output is the reply to start, marked with "<- ".
        String out = Start.play(SYNC, "de.vpjs.xxyun/service start");
        String reply = out.split("\n")[2];
        assertTrue(out, reply.startsWith("<- ") && reply.contains("authorized"));
    }

    @Test
    public void consentResultDecidesAndUnknownCodesAreLeftAlone() {
        // A non-null prepare intent means consent is needed, so start launches it for a result and
        // waits instead of replying.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        call("start", starts);
        ShadowActivity.IntentForResult consent = consentActivity();
        // The request code the dialog was launched with is the key stored in consentRequestCodes.
        assertEquals(Integer.valueOf(consent.requestCode), host.consentRequestCodes.keySet().iterator().next());
        // A code one past the real one is not claimed by the handler (false), so the pending start
        // stays open.
        assertFalse(new ActivityResultHandler(host).onActivityResult(consent.requestCode + 1, Activity.RESULT_OK, null));
        // RESULT_OK answers the first start with "authorized"; the second start, cancelled, gets
        // "denied". After both, no consent codes remain.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        call("start", starts);
        shadowOf(activity).receiveResult(consentActivity().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("authorized", "denied"), starts);
        assertTrue(host.consentRequestCodes.isEmpty());
    }

    @Test
    public void newerStartSupersedesAndTakesOverTheOpenDialog() {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        call("start", starts);
        List<String> second = new ArrayList<>();
        // A second start while the first is waiting answers the first with "superseded" and takes
        // over the dialog that is already open rather than opening another.
        call("start", second);
        assertEquals(List.of("superseded"), starts);
        assertEquals("one consent dialog only", 1, host.consentRequestCodes.size());
        shadowOf(activity).receiveResult(consentActivity().intent, Activity.RESULT_OK, null);
        assertEquals(List.of("authorized"), second);
    }

    @Test
    public void pendingStartTimesOutOrIsCancelledByStop() {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        call("start", starts);
        // Nothing happens at 119 s, but after 121 s the start has answered "timedOut", so the
        // timeout falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(starts.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("timedOut"), starts);
        call("start", starts);
        // stop answers the waiting start with "cancelled" and clears both the consent codes and
        // the pending flags.
        call("stop", new ArrayList<>());
        assertEquals(List.of("timedOut", "cancelled"), starts);
        assertTrue(host.consentRequestCodes.isEmpty() && host.pendingFlags.isEmpty());
    }

    @Test
    public void notificationPermissionIsAskedOnceAndNeedsAnActivity() {
        // With notifications denied, start first asks for the permission and records one request
        // code.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.POST_NOTIFICATIONS");
        call("start", starts);
        assertEquals(1, host.permissionRequestCodes.size());
        int code = host.permissionRequestCodes.keySet().iterator().next();
        // The permission is refused (-1), yet start still goes on to consent; with no prepare
        // intent set, that gives "authorized".
        activity.onRequestPermissionsResult(code, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{-1});
        call("start", starts);
        assertEquals("asked once: the 2nd start goes straight to consent", List.of("authorized", "authorized"), starts);
        assertTrue(host.permissionRequestCodes.isEmpty());

        // Resetting permissionAsked and detaching the activity leaves no way to show the
        // permission request or the consent dialog, so start answers "unavailable".
        host.permissionAsked = false;
        host.onDetachedFromActivity();
        call("start", starts);
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Even with the permission granted, consent is now needed and there is no activity to show
        // it, so the answer is again "unavailable".
        call("start", starts);
        assertEquals(List.of("authorized", "authorized", "unavailable", "unavailable"), starts);
    }
}

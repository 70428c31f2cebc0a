/*
 * Puts a :remote service in the foreground with an ongoing notification, makes it the current host
 * in ServiceRegistry, and adds the last requested identity to the service's IdentityRegistry
 * before starting the core. The outcome goes to ServiceRegistry.started, and SERVICE_CREATED is
 * broadcast only on success. buildNotification takes title and text from LastRequest.notification,
 * or falls back to the app label and empty text. It creates the low-importance channel first on
 * API 26 and up.
 */
package runtime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivario.clash.service.CommonService;
import com.mivario.clash.service.VpnService;
import com.mivario.clash.service.models.NotificationParams;

import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import service.diagnostics.ServiceInstanceIdentity;
import service.diagnostics.ServiceLifecycleEvent;

/**
 * Kind 1: puts the service in the foreground with the app's notification, then starts it for the
 * identity RemoteService asked for. The registry hears the outcome; a started instance broadcasts
 * SERVICE_CREATED with its identity.
 */
public final class ForegroundStartAction implements Function0 {
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "service";

    public final Service service;

    public ForegroundStartAction(Service service, int startId, int kind) {
        this.service = service;
    }

    @Override
    public Object invoke() {
        // The foreground step comes before registration and start. buildNotification has already
        // created the channel this notification is posted to.
        service.startForeground(NOTIFICATION_ID, buildNotification(service));
        // Throws ClassCastException when the service does not implement ServiceHost.
        ServiceHost host = (ServiceHost) service;
        // register resets startedAt to 0 only when the host changes, so a repeat call for the same
        // host keeps its time.
        ServiceRegistry.INSTANCE.register(host);
        // Read once into a local, so registration and broadcast both use the same identity even if
        // the volatile field changes meanwhile.
        ServiceInstanceIdentity identity = LastRequest.identity;
        if (identity != null) {
            // Any service that is not a VpnService is cast to CommonService.
            IdentityRegistry identities = service instanceof VpnService
                    ? ((VpnService) service).identities
                    : ((CommonService) service).identities;
            identities.register(identity);
        }
        boolean started = host.start();
        // The start time is stored only if the start succeeded and this host is still current;
        // otherwise the listener hears 0.
        ServiceRegistry.INSTANCE.started(host, started);
        if (started && identity != null) {
            AppUtils.sendServiceBroadcast(ServiceLifecycleEvent.SERVICE_CREATED, identity);
        }
        return Unit.INSTANCE;
    }

    /** The notification manager, with the app's channel created. */
    public static NotificationManager notificationManager(Service service) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Service", NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    /** The ongoing notification with the synced title and text; a tap opens the app. */
    public static Notification buildNotification(Service service) {
        // Called only so that the channel exists; the returned manager is not used.
        notificationManager(service);
        NotificationParams params = LastRequest.notification;
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(service, CHANNEL_ID)
                : new Notification.Builder(service);
        // An icon of 0 means the app declares none, so the system warning icon is used instead.
        int icon = service.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_warning)
                .setContentTitle(params != null ? params.title : service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .setContentText(params != null ? params.content : "")
                .setOngoing(true);
        // Null when the package has no launcher activity; the notification then has no tap action.
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(service, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}

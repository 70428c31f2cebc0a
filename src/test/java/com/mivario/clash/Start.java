/*
 * Runs the app under Robolectric and plays both sides around it from script lines: the Flutter
 * side and Android's part. Host starts MainActivity and reaches its engine's DartExecutor. It
 * registers Dart-side handlers that print each call native code makes as a "->" line. Plain lines
 * become channel calls whose reply prints as a "<-" line. Lines starting with "!" act as the
 * system would: tile clicks, shortcuts, broadcasts, core events, process death, waits. settle does
 * Android's pending work. startService, isBind, kill and destroyStopped all read and change the
 * realBoundServices records by reflection, under that object's lock.
 */
package com.mivario.clash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ShortcutManager;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.VpnService;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.mivario.clash.core.Core;
import com.mivario.clash.core.InvokeInterface;
import com.mivario.clash.service.RemoteService;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.JSONUtil;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTileService;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The start: runs the app in Robolectric, its host here, and plays the Flutter side from standard
 * input, one line at a time (see README). Robolectric creates the Application from the manifest;
 * MainActivity's Flutter stand-in builds the engine and the activity registers its plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Channels on which the host installs Dart-side handlers.
     */
    static final String[] DART_CHANNELS = {"de.vpjs.xxyun/service", "de.vpjs.xxyun/tile"};
    /**
     * How long call waits for a reply before printing "<- no reply".
     */
    static final long WAIT_MS = 3000;

    /**
     * Runs this class through JUnitCore so Robolectric's runner sets up the app; the exit code is
     * 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Reads the script from standard input as UTF-8 and prints to standard output.
        play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Plays the lines as {@link #play(BufferedReader, PrintStream)} does; returns all it printed. */
    public static String play(String... lines) throws Exception {
        // The PrintStream flushes automatically; the returned text starts with the "started" line
        // and then holds whatever each script line printed.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        play(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true));
        return bytes.toString();
    }

    /** Starts MainActivity and plays every line of {@code in}; returns the activity. */
    public static Activity play(BufferedReader in, PrintStream out) throws Exception {
        Host host = new Host(out);
        String line;
        // Lines are trimmed, and the first blank line ends the script like the end of input, so
        // lines after it are never played.
        while ((line = in.readLine()) != null && !line.trim().isEmpty()) {
            // A line that throws prints "!! " and the exception, and the script goes on with the
            // next line.
            try {
                host.line(line.trim());
            } catch (Exception e) {
                out.println("!! " + e);
                e.printStackTrace();
            }
        }
        return host.activity;
    }

    /**
     * JSONUtil.wrap turns maps and lists into JSON objects; a String is quoted, so "x" prints as
     * "x" in quotes, while true, 1234 or null print bare.
     */
    static String json(Object value) {
        Object wrapped = JSONUtil.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /** Robolectric shadows only the Intent form of startActivityAndCollapse; the system sends the PendingIntent. */
    @Implements(android.service.quicksettings.TileService.class)
    public static class TileShadow extends ShadowTileService {
        @Implementation
        protected void startActivityAndCollapse(android.app.PendingIntent pendingIntent) throws Exception {
            // Sending the PendingIntent records the activity start, and settle then launches it
            // like any other started activity.
            pendingIntent.send();
        }
    }

    /** The device's part of a VPN: establish() hands out a TUN, here a plain file; per-app rules name installed packages. */
    @Implements(android.net.VpnService.Builder.class)
    public static class TunShadow {
        @RealObject
        VpnService.Builder builder;

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            // Every establish opens a new temporary file read-write; its descriptor is what the
            // app receives as the TUN.
            return ParcelFileDescriptor.open(File.createTempFile("tun", ".dev"), ParcelFileDescriptor.MODE_READ_WRITE);
        }

        /** As a device does, the package must be installed: else NameNotFoundException. */
        @Implementation
        protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // and the exception propagates to the app's builder code.
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
            // Disallowed packages are checked the same way, so they also must be installed.
            return addAllowedApplication(packageName);
        }
    }

    /**
     * Holds one script session: the output, the application, the Dart side of the engine and the
     * launched MainActivity, plus the counters settle needs.
     */
    static final class Host {
        final PrintStream out;
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final DartExecutor dart;
        final Activity activity;
        /**
         * Start id passed to onStartCommand; it is incremented before each use, so the first is 1.
         */
        int startId;
        /**
         * Connections seen bound in the previous settle round, held by identity; a connection
         * counts as a new bind only in the first round it appears.
         */
        Set<ServiceConnection> bindsSeen = Collections.emptySet();

        Host(PrintStream out) throws Exception {
            this.out = out;
            // bindService gets the app's own service, as on a device.
            System.setProperty("robolectric.bindRealServices", "true");
            // As for a user who already allowed notifications and the VPN.
            shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
            ShadowVpnService.setPrepareResult(null);
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The engine is read through reflection on FlutterActivity's getFlutterEngine, made
            // accessible first.
            Method getter = FlutterActivity.class.getDeclaredMethod("getFlutterEngine");
            getter.setAccessible(true);
            dart = ((FlutterEngine) getter.invoke(activity)).getDartExecutor();
            for (String channel : DART_CHANNELS) {
                // Registered on the Dart-side messenger, so these handlers receive what native
                // code sends on each channel; answering success(null) lets a native caller waiting
                // for a result continue.
                new MethodChannel(dart.getDartSideMessenger(), channel).setMethodCallHandler((call, result) -> {
                    out.println("-> " + channel + " " + call.method + " " + json(call.arguments));
                    result.success(null);
                });
            }
            // Lets work posted during activity startup run before "started" is printed, so that
            // line is always the first output.
            settle(200);
            out.println("started " + activity.getClass().getName());
        }

        void line(String line) throws Exception {
            // Splits into at most three parts, so a JSON argument containing spaces stays whole as
            // the third part.
            String[] parts = line.split("\\s+", 3);
            switch (parts[0]) {
                // A fresh TileService is created for every click; the 300 ms settle launches
                // whatever activity the click starts.
                case "!tile":
                    ServiceController<TileService> tile = Robolectric.buildService(TileService.class).create();
                    tile.get().onStartListening();
                    tile.get().onClick();
                    settle(300);
                    return;
                case "!shortcut":
                    // As a launcher does: the intent of the shortcut that the app published, or one with the given token.
                    Intent shortcut = parts.length > 1
                            ? new Intent(app.getPackageName() + ".action.TOGGLE").setClass(app, ShortcutActivity.class)
                                    .putExtra("xxyun.shortcut.TOKEN", parts[1])
                            : app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getIntent();
                    launch(shortcut);
                    return;
                case "!temp":
                    launch(new Intent(parts[1]).setClass(app, TempActivity.class));
                    return;
                // Format: "!broadcast ACTION [TOKEN [ORDER]]"; an order that is not a number
                // throws NumberFormatException, which play reports as a "!!" line.
                case "!broadcast":
                    String[] more = parts.length > 2 ? parts[2].split("\\s+") : new String[0];
                    Intent event = new Intent(parts[1]).setPackage(app.getPackageName());
                    if (more.length > 0) {
                        event.putExtra("com.mivario.clash.extra.SERVICE_INSTANCE_TOKEN", more[0]);
                    }
                    if (more.length > 1) {
                        event.putExtra("com.mivario.clash.extra.SERVICE_INSTANCE_ORDER", Long.parseLong(more[1]));
                    }
                    app.sendBroadcast(event);
                    settle(300);
                    out.println("broadcast " + parts[1]);
                    return;
                case "!event":
                    // As the native core does: it pushes the text to the listener it holds.
                    InvokeInterface listener = Core.INSTANCE.eventListener;
                    if (listener != null) {
                        // The text after "!event" is passed trimmed; with no listener registered,
                        // for example after shutdown, nothing is sent and nothing prints.
                        listener.onResult(line.substring("!event".length()).trim());
                    }
                    settle(300);
                    return;
                case "!kill":
                    kill(new ComponentName(app, RemoteService.class));
                    return;
                case "!wait":
                    // Defaults to 1000 ms when no duration is given.
                    settle(parts.length > 1 ? Long.parseLong(parts[1]) : 1000);
                    return;
                case "!query":
                    query(parts[1]);
                    return;
                default:
                    // Any other line is "CHANNEL METHOD [JSON argument]".
                    call(parts);
            }
        }

        void call(String[] parts) throws Exception {
            if (parts.length < 2) {
                throw new IllegalArgumentException("expected: CHANNEL METHOD [JSON argument]");
            }
            // A channel name without a handler prints "unknown channel", and no call is made.
            if (!dart.hasHandler(parts[0])) {
                out.println("<- unknown channel " + parts[0]);
                return;
            }
            // JSONTokener parses the third part and unwrap turns JSON objects and arrays into Map
            // and List; for example, a quoted "x" becomes the String x.
            Object argument = parts.length > 2 ? JSONUtil.unwrap(new JSONTokener(parts[2]).nextValue()) : null;
            // Whichever Result callback fires sets the reply; callbacks run only when the main
            // looper is idled, hence the loop of 20 ms settles until a reply arrives or WAIT_MS
            // passes.
            AtomicReference<String> reply = new AtomicReference<>();
            new MethodChannel(dart.getDartSideMessenger(), parts[0]).invokeMethod(parts[1], argument, new MethodChannel.Result() {
                @Override
                public void success(Object value) {
                    reply.set("<- " + json(value));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.set("<- error " + code + ": " + message);
                }

                @Override
                public void notImplemented() {
                    reply.set("<- not implemented");
                }
            });
            long end = System.currentTimeMillis() + WAIT_MS;
            while (reply.get() == null && System.currentTimeMillis() < end) {
                settle(20);
            }
            // The extra 100 ms settle lets follow-up work run first, so events native code sends
            // in that time print above the reply line.
            settle(100);
            out.println(reply.get() != null ? reply.get() : "<- no reply");
        }

        void query(String documentId) throws Exception {
            com.mivario.clash.service.FilesProvider provider =
                    Robolectric.setupContentProvider(com.mivario.clash.service.FilesProvider.class);
            try (Cursor cursor = documentId.equals("roots") ? provider.queryRoots(null)
                    : documentId.endsWith("/*") ? provider.queryChildDocuments(documentId.substring(0, documentId.length() - 2), null, (String) null)
                    : provider.queryDocument(documentId, null)) {
                while (cursor.moveToNext()) {
                    StringBuilder row = new StringBuilder("row");
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                    }
                    out.println(row);
                }
            }
        }

        /**
         * The service's process dies, as Android reports it: its instance is gone (the next bind creates a new one),
         * the death recipients linked to its binders hear binderDied, then its connections onServiceDisconnected (which
         * Android posts to the main thread after the death notices).
         */
        void kill(ComponentName component) throws Exception {
            // The component's record and every connection entry pointing to it are removed under
            // the same lock startService, isBind and destroyStopped take, so no other pass sees a
            // half-removed record.
            Object real = realBoundServices();
            Object record;
            synchronized (real) {
                record = Host.<Map<ComponentName, Object>>field(real, "records").remove(component);
                Host.<Map<ServiceConnection, Object>>field(real, "recordsByConnection").values().removeIf(r -> r == record);
            }
            // Without a record, the service was never started or bound, so there is nothing to
            // kill.
            if (record == null) {
                out.println("!! " + component.getShortClassName() + " is not running");
                return;
            }
            // Every death recipient linked to any binder the record handed out is called directly
            // on this thread.
            for (IBinder binder : Host.<Map<?, IBinder>>field(record, "binders").values()) {
                for (IBinder.DeathRecipient recipient : ((ShadowBinder) Shadow.extract(binder)).getDeathRecipients()) {
                    recipient.binderDied();
                }
            }
            // Iterates over a copy, so a callback that unbinds does not change the collection
            // being iterated.
            for (ServiceConnection connection : new ArrayList<ServiceConnection>(field(record, "connections"))) {
                connection.onServiceDisconnected(component);
            }
            // Settling before printing puts output the death triggers, such as the crash event,
            // above the "killed" line.
            settle(300);
            out.println("killed " + component.getShortClassName());
        }

        /**
         * The intent must name an explicit component; its class is built with Robolectric and
         * driven through setup.
         */
        void launch(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Settling after setup launches and prints any activity this one starts before this
            // one's line, which reports finished or running from isFinishing.
            Activity launched = Robolectric.buildActivity(type, intent).setup().get();
            settle(300);
            out.println("activity " + type.getSimpleName() + (launched.isFinishing() ? " finished" : " running"));
        }

        /** Does Android's part for the app for about {@code ms}: starts services, launches the app's activities, runs the main looper. */
        void settle(long ms) throws Exception {
            // The do-while runs at least one round even for 0 ms; each round ends with a 10 ms
            // sleep.
            long end = System.currentTimeMillis() + ms;
            ShadowApplication shadow = shadowOf(app);
            do {
                shadowOf(Looper.getMainLooper()).idle();
                List<Intent> services = new ArrayList<>();
                Intent started;
                // Drains every started-service intent, including those recorded for bindService
                // calls.
                while ((started = shadow.getNextStartedService()) != null) {
                    services.add(started);
                }
                // Connections are compared by identity, so equals overrides cannot merge two of
                // them.
                List<ServiceConnection> newBinds = new ArrayList<>();
                Set<ServiceConnection> bound = Collections.newSetFromMap(new IdentityHashMap<>());
                for (ServiceConnection connection : shadow.getBoundServiceConnections()) {
                    if (bound.add(connection) && !bindsSeen.contains(connection)) {
                        newBinds.add(connection);
                    }
                }
                bindsSeen = bound;
                // Each intent not matched to a new bind is served as a startService call.
                for (Intent service : services) {
                    if (!isBind(service, newBinds)) {
                        startService(service);
                    }
                }
                // Runs after the starts, so a service that stopped itself in this round and has no
                // connections is destroyed now.
                destroyStopped();
                // Activities in the app's package are launched, which settles in turn; starts
                // outside the package are only printed.
                while ((started = shadow.getNextStartedActivity()) != null) {
                    ComponentName target = started.getComponent();
                    if (target != null && target.getPackageName().equals(app.getPackageName())) {
                        launch(started);
                    } else {
                        out.println("activity started: " + started);
                    }
                }
                // Gives background threads time between rounds of main-looper work.
                Thread.sleep(10);
            } while (System.currentTimeMillis() < end);
        }

        /** Robolectric lists bindService intents with the started ones: one is a bind when a new connection went to its component. */
        boolean isBind(Intent intent, List<ServiceConnection> newBinds) throws Exception {
            // For each new connection, polls its record up to 100 times at 1 ms, since the record
            // may not be registered yet.
            Object real = realBoundServices();
            Map<ServiceConnection, Object> byConnection = field(real, "recordsByConnection");
            for (ServiceConnection connection : newBinds) {
                Object record = null;
                for (int i = 0; record == null && i < 100; i++) {
                    synchronized (real) {
                        record = byConnection.get(connection);
                    }
                    if (record == null) {
                        Thread.sleep(1);
                    }
                }
                // A matched connection is removed from newBinds so no second intent can claim it;
                // a bind and a start of the same component in one round therefore count as one
                // bind and one start.
                if (record != null && field(record, "component").equals(intent.getComponent())) {
                    newBinds.remove(connection);
                    return true;
                }
            }
            return false;
        }

        /**
         * Serves startService with the same instance that Robolectric's real binding (robolectric.bindRealServices)
         * creates for bindService, as Android keeps one instance per service.
         */
        void startService(Intent intent) throws Exception {
            // Intents without an explicit component are ignored.
            ComponentName component = intent.getComponent();
            if (component == null) {
                return;
            }
            Object real = realBoundServices();
            Map<ComponentName, Object> records = field(real, "records");
            Object record;
            // Reuses the record bindService created, or builds one through the record class's
            // private constructor, so both paths share one instance per component.
            synchronized (real) {
                record = records.get(component);
                if (record == null) {
                    Class<?> type = Class.forName(real.getClass().getName() + "$ServiceRecord");
                    Constructor<?> constructor = type.getDeclaredConstructor(ComponentName.class);
                    constructor.setAccessible(true);
                    record = constructor.newInstance(component);
                    records.put(component, record);
                }
            }
            // A bind still in progress may create the service on the main looper, so that is idled
            // once before creating it here.
            if (field(record, "service") == null) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Service service = field(record, "service");
            if (service == null) {
                Method create = record.getClass().getDeclaredMethod("create");
                create.setAccessible(true);
                create.invoke(record);
                service = field(record, "service");
            }
            // Flags are 0, and the start id is one higher than any given before.
            service.onStartCommand(intent, 0, ++startId);
        }

        /** A service that stopped itself is destroyed once nothing is bound to it. */
        void destroyStopped() throws Exception {
            // Runs under the records lock, and onDestroy is called while still holding it.
            Object real = realBoundServices();
            Map<ComponentName, Object> records = field(real, "records");
            synchronized (real) {
                for (Iterator<Object> i = records.values().iterator(); i.hasNext(); ) {
                    Object record = i.next();
                    Service service = field(record, "service");
                    Set<?> connections = field(record, "connections");
                    // Only a service that called stopSelf and has no bound connections is removed
                    // and destroyed.
                    if (service != null && connections.isEmpty() && shadowOf(service).isStoppedBySelf()) {
                        i.remove();
                        service.onDestroy();
                    }
                }
            }
        }

        /**
         * The map of real bound-service records kept by the instrumentation's shadow, read
         * reflectively.
         */
        static Object realBoundServices() throws Exception {
            return field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        }

        @SuppressWarnings("unchecked")
        static <T> T field(Object owner, String name) throws Exception {
            for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return (T) field.get(owner);
                } catch (NoSuchFieldException e) {
                    if (type.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        }
    }
}

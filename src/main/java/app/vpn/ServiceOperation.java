/*
 * Bundles a set of small callbacks behind one Function1, with the constant kind choosing which one
 * runs on each invoke. Kinds 0 and 1 share VpnServiceController.registry, which maps a
 * BinderRecord to its binder and death recipient: kind 1 links a binder and turns it into a
 * V0.IRemoteService, and kind 0 undoes the link when the record is released. Other kinds show a
 * toast, log, encode a journal entry, run a commit, kill the process on a timeout, unwrap an
 * in-process binder or fill an IntentFilter. Any throw, checked or not, leaves invoke unchanged
 * through sneakyThrow.
 */
package app.vpn;

import android.content.IntentFilter;
import android.net.Network;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.mivario.clash.Application;
import com.mivario.clash.service.RemoteService;

import java.util.Map;

import V0.LocalBinder;
import V0.ServiceBinder;
import V0.RemoteServiceProxy;
import app.util.AppUtils;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import service.diagnostics.AppHolder;
import service.diagnostics.JournalEntry;
import service.diagnostics.JournalEntryCodec;

import kotlin.jvm.internal.Intrinsics;

/**
 * One Function1 whose behaviour is fixed by kind at construction; each case casts its
 * argument, so a wrong argument type throws ClassCastException.
 */
public final class ServiceOperation implements Function1 {
    /**
     * Fixed per instance, so one object always runs the same case; a kind of 12 or more makes
     * invoke return null.
     */
    public final int kind;

    public ServiceOperation(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object it) {
        try {
            switch (this.kind) {
                case 0: {
                    // The record is removed from the registry before it is unlinked, so a second
                    // release of the same record finds no pair and does nothing.
                    BinderRecord connection = (BinderRecord) it;
                    Intrinsics.checkNotNullParameter(connection, "connection");
                    Map map = VpnServiceController.registry;
                    Pair pair;
                    synchronized (map) {
                        pair = (Pair) map.remove(connection);
                    }
                    if (pair != null) {
                        IBinder iBinder = (IBinder) pair.getFirst();
                        IBinder.DeathRecipient deathRecipient = (IBinder.DeathRecipient) pair.getSecond();
                        try {
                            // A throw from unlinkToDeath is caught here and never reaches the
                            // caller.
                            iBinder.unlinkToDeath(deathRecipient, 0);
                        } catch (Throwable error) {
                            ResultKt.createFailure(error);
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    IBinder binder = (IBinder) it;
                    Intrinsics.checkNotNullParameter(binder, "it");
                    Map registry = VpnServiceController.registry;
                    // The registry lock is held while binderRegistry's lock is taken, so where
                    // code holds both, it takes them in this order.
                    synchronized (registry) {
                        BinderRegistry binderRegistry = VpnServiceController.binderRegistry;
                        BinderRecord record = binderRegistry.obtain(binder);
                        // Links a death recipient once per record; a binder whose record is
                        // already registered is not linked again.
                        if (!registry.containsKey(record)) {
                            ServiceDeathRecipient recipient = new ServiceDeathRecipient(record);
                            binder.linkToDeath(recipient, 0);
                            registry.put(record, new Pair(binder, recipient));
                        }
                        boolean observed = false;
                        synchronized (binderRegistry) {
                            // The record must still be the current one for its binder and not
                            // marked dead. If the binder died between obtain and this check, no
                            // caller ever sees the service and the call throws.
                            if (binderRegistry.recordsByBinder.get(record.binder) == record && !record.dead) {
                                record.linked = true;
                                observed = true;
                            }
                        }
                        if (!observed) {
                            throw new IllegalStateException("Remote service Binder died before it could be observed");
                        }
                    }
                    // A same-process service answers queryLocalInterface and is used directly; a
                    // binder from another process is wrapped in a RemoteServiceProxy.
                    IInterface local = binder.queryLocalInterface(V0.IRemoteService.DESCRIPTOR);
                    V0.IRemoteService service;
                    if (local != null && local instanceof V0.IRemoteService) {
                        service = (V0.IRemoteService) local;
                    } else {
                        RemoteServiceProxy proxy = new RemoteServiceProxy();
                        service = proxy;
                        proxy.remote = binder;
                    }
                    return service;
                }
                case 2: {
                    String message = (String) it;
                    Intrinsics.checkNotNullParameter(message, "it");
                    // An empty message shows no toast. checkNotNull throws when
                    // AppHolder.application has not been set.
                    if (message.length() > 0) {
                        Application application = AppHolder.application;
                        Intrinsics.checkNotNull(application);
                        AppUtils.showToast(application, message);
                    }
                    return Unit.INSTANCE;
                }
                case 3:
                    // True only for a null argument, so it can serve as a null test.
                    return it == null;
                case 4: {
                    JournalEntry entry = (JournalEntry) it;
                    Intrinsics.checkNotNullParameter(entry, "it");
                    // Triggers static initialization of JournalEntryCodec.
                    JournalEntryCodec codec = JournalEntryCodec.INSTANCE;
                    return JournalEntryCodec.encode(entry);
                }
                case 5: {
                    Throwable error = (Throwable) it;
                    Intrinsics.checkNotNullParameter(error, "error");
                    // Only the error's class name is logged, not its message.
                    AppHolder.logError("Service start authorization callback failed: " + error.getClass().getSimpleName());
                    return Unit.INSTANCE;
                }
                case 6: {
                    Function0 commit = (Function0) it;
                    Intrinsics.checkNotNullParameter(commit, "commit");
                    commit.invoke();
                    // Always true once commit returns; a throw from commit leaves through the
                    // catch instead.
                    return Boolean.TRUE;
                }
                case 7: {
                    String label = (String) it;
                    Intrinsics.checkNotNullParameter(label, "label");
                    try {
                        Log.e("example-remote", "Remote lifecycle operation timed out: ".concat(label));
                    } finally {
                        // The finally makes the process kill run even when the log call throws.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    IBinder binder = (IBinder) it;
                    Intrinsics.checkNotNullParameter(binder, "binder");
                    // Only ServiceBinder and LocalBinder carry a service field to read; any other
                    // binder is refused with IllegalArgumentException.
                    if (binder instanceof ServiceBinder) {
                        return ((ServiceBinder) binder).service;
                    }
                    if (binder instanceof LocalBinder) {
                        return ((LocalBinder) binder).service;
                    }
                    throw new IllegalArgumentException("Invalid binder type");
                }
                case 9: {
                    Network network = (Network) it;
                    // Only the cast runs, so an argument that is not a Network throws
                    // ClassCastException.
                    return Unit.INSTANCE;
                }
                case 10: {
                    IntentFilter filter = (IntentFilter) it;
                    // Kinds 10 and 11 both add the screen on and screen off actions to the filter.
                    filter.addAction("android.intent.action.SCREEN_ON");
                    filter.addAction("android.intent.action.SCREEN_OFF");
                    return Unit.INSTANCE;
                }
                case 11: {
                    IntentFilter filter = (IntentFilter) it;
                    filter.addAction("android.intent.action.SCREEN_ON");
                    filter.addAction("android.intent.action.SCREEN_OFF");
                    return Unit.INSTANCE;
                }
                // Kinds 12 and up return null.
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            // The original throwable is rethrown unchanged, for example a RemoteException from
            // linkToDeath. Writing it as a throw lets the compiler treat this path as ending here.
            throw sneakyThrow(thrown);
        }
    }

    /** Kind 0 as BinderRegistry's host: unlinks the released record from its binder. */
    public final void onRecordReleased(BinderRecord record) {
        // Does the unlink only on an instance built with kind 0; any other kind runs its own case
        // on the record.
        invoke(record);
    }

    /** Invoke for a reason string. */
    public final void report(String reason) {
        // What happens depends on kind: kind 2 shows the reason as a toast, and kind 7 logs it and
        // kills the process.
        invoke(reason);
    }

    // Rethrows checked exceptions (such as RemoteException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception passes without being declared; the
        // method never returns.
        throw (T) thrown;
    }
}

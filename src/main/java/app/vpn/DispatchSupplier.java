/*
 * One Function0 that runs one of several small deferred actions, chosen by kind at construction
 * and applied to target, which each case casts to its own type. Cases 1, 2, 4 and 5 act for their
 * side effect and return Unit. Case 0 returns a Boolean, case 3 a Regex, and every other kind the
 * ConnectivityManager of a NetworkMonitor's context.
 */
package app.vpn;

import android.net.ConnectivityManager;

import com.mivario.clash.BroadcastReceiver;

import app.diagnostic.DiagnosticEvent;
import app.event.EventHub;
import app.network.NetworkMonitor;
import app.task.DelayedTask;
import app.task.PrefixRule;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public DispatchSupplier(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                DiagnosticEvent event = (DiagnosticEvent) target;
                EventHub hub = BroadcastReceiver.serviceEventHub;
                boolean isCurrent;
                // The comparison with the hub's current event is made under the hub's own lock.
                synchronized (hub.lock) {
                    isCurrent = Intrinsics.areEqual(hub.current, event);
                }
                return Boolean.valueOf(isCurrent);
            }
            case 1:
                VpnServiceController.requestTracker.dispatch((String) target);
                return Unit.INSTANCE;
            case 2:
                VpnServiceController.binderRegistry.takePending((NestedBitSet) target);
                return Unit.INSTANCE;
            case 3: {
                // Example: prefixes "a.b" and "c" give the pattern (a\.b|c).*, with dots escaped
                // so they match literally.
                PrefixRule rule = (PrefixRule) target;
                // matches any text that starts with one of the listed prefixes
                return new Regex("(" + StringsKt.replace(CollectionsKt.joinToString(rule.prefixes, "|", "", "", -1, "...", null), ".", "\\.", false) + ").*");
            }
            case 4:
                ((DelayedTask) target).schedule(0L);
                return Unit.INSTANCE;
            case 5: {
                CompletableDeferred deferred = (CompletableDeferred) target;
                deferred.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            }
            // Kinds other than 0 to 5 all land here, so target must then be a NetworkMonitor.
            default:
                return ((NetworkMonitor) target).context.getSystemService(ConnectivityManager.class);
        }
    }
}

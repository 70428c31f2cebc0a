/*
 * Runs one of six small suspend bodies, picked by kind, over a captured context object and a
 * per-call argument. Kind 0 tests whether a State is a Data no newer than a reference State. Kinds
 * 1 and 2 act on a captured service handle. Kinds 3 and 4 add a service effect and an idle-mode
 * effect to an effect collection for a CommonService or a VpnService. Any other kind removes named
 * keys from MutablePreferences, or clears them all. Every call goes through invoke, which asks
 * create for a fresh instance holding the value and then runs that instance's invokeSuspend with
 * Unit.
 */
package app.core;

import java.util.Iterator;
import java.util.List;

import app.effects.CollectionDsl;
import app.effects.IdleModeEffect;
import app.effects.ServiceEffect;
import app.vpn.FunctionReference;
import app.vpn.ServiceOperation;
import com.mivario.clash.service.CommonService;
import com.mivario.clash.service.VpnService;
import com.mivario.clash.service.models.NotificationParams;

import androidx.datastore.core.Data;
import androidx.datastore.core.State;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Arity 2 matches super(2, ...): the first invoke argument is the value the body works on, and the
 * second is the completion continuation.
 */
public final class ActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Holds the object captured for the whole lambda, depending on kind: the reference State, a
     * Boolean-returning Function0, NotificationParams, a CommonService, a VpnService, or a
     * nullable list of key names.
     */
    public final Object context;

    /**
     * Selects the body in invoke, create and invokeSuspend; every value other than 0 to 4 runs the
     * preferences-edit body.
     */
    public final int kind;

    /**
     * Used when the argument is already known as the lambda is built; create relies on this for
     * kinds 1 and 2, which copy argument and context unchanged.
     */
    public ActionCoroutine(int kind, Continuation continuation, Object argument, Object context) {
        super(2, continuation);
        this.kind = kind;
        this.argument = argument;
        this.context = context;
    }

    /**
     * Leaves argument null; create fills it with the passed value right after construction.
     */
    public ActionCoroutine(Object context, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // Each branch builds a fresh instance through create and runs its body at once with Unit,
        // so throwOnFailure in invokeSuspend passes on this path.
        switch (kind) {
        case 0: {
            State state = (State) value;
            // Only kind 0 hands back the body's own result, the Boolean; the other kinds discard
            // it and return Unit.
            return ((ActionCoroutine) create(state, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
        case 1: {
            kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) value;
            ActionCoroutine coroutine = (ActionCoroutine) create(scope, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        case 2: {
            kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) value;
            ActionCoroutine coroutine = (ActionCoroutine) create(scope, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        case 3: {
            CollectionDsl effects = (CollectionDsl) value;
            ActionCoroutine coroutine = (ActionCoroutine) create(effects, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        case 4: {
            CollectionDsl effects = (CollectionDsl) value;
            ActionCoroutine coroutine = (ActionCoroutine) create(effects, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        // Every kind above 4 lands here, matching the default branches of create and
        // invokeSuspend.
        default: {
            MutablePreferences preferences = (MutablePreferences) value;
            ActionCoroutine coroutine = (ActionCoroutine) create(preferences, (Continuation) completion);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        }
    }

    /**
     * Per-call value: the State under test, the service handle, the effect collection or the
     * preferences being edited.
     */
    public Object argument;

    /**
     * Returns a new instance rather than changing this one, so each call gets its own argument
     * while kind and context carry over.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (kind) {
        case 0:
            // Kind 0 carries the reference State forward as context, while value is the State
            // under test.
            ActionCoroutine stateCheck = new ActionCoroutine((State) this.context, continuation, 0);
            stateCheck.argument = value;
            return stateCheck;
        case 1:
            // Kinds 1 and 2 ignore value and reuse the argument captured at construction.
            return new ActionCoroutine(1, continuation, this.argument, (Function0) this.context);
        case 2:
            return new ActionCoroutine(2, continuation, this.argument, (NotificationParams) this.context);
        case 3:
            ActionCoroutine commonEffectsBuilder = new ActionCoroutine((CommonService) this.context, continuation, 3);
            commonEffectsBuilder.argument = value;
            return commonEffectsBuilder;
        case 4:
            ActionCoroutine vpnEffectsBuilder = new ActionCoroutine((VpnService) this.context, continuation, 4);
            vpnEffectsBuilder.argument = value;
            return vpnEffectsBuilder;
        // Always builds kind 5, so an unknown kind becomes the preferences edit from here on.
        default:
            ActionCoroutine preferencesEdit = new ActionCoroutine((List) this.context, continuation, 5);
            preferencesEdit.argument = value;
            return preferencesEdit;
        }
    }

    /**
     * Runs the body for kind and finishes without suspending; throwOnFailure rethrows when the
     * resume value is a failed Result.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        switch (kind) {
        case 0: {
            ResultKt.throwOnFailure(result);
            State state = (State) this.argument;
            // True only for a Data whose version is not newer than the reference. For
            // example, 3 against 5 gives true and 6 against 5 gives false. Any non-Data gives
            // false.
            return Boolean.valueOf(state instanceof Data && state.getVersion() <= ((State) this.context).getVersion());
        }
        case 1: {
            ResultKt.throwOnFailure(result);
            V0.IRemoteService service = (V0.IRemoteService) this.argument;
            // The service state is cleared only when the supplied condition returns true.
            if (((Boolean) ((Function0) this.context).invoke()).booleanValue()) {
                service.setStopCallback(null);
            }
            return Unit.INSTANCE;
        }
        case 2:
            ResultKt.throwOnFailure(result);
            ((V0.IRemoteService) this.argument).update((NotificationParams) this.context);
            return Unit.INSTANCE;
        case 3: {
            CollectionDsl effects = (CollectionDsl) this.argument;
            ResultKt.throwOnFailure(result);
            CommonService commonService = (CommonService) this.context;
            // Both effects are bound to the same CommonService, and the service effect is added
            // before the idle-mode effect.
            effects.add(new ServiceEffect(commonService, new ServiceOperation(9)));
            effects.add(new IdleModeEffect(commonService));
            return Unit.INSTANCE;
        }
        case 4: {
            CollectionDsl vpnEffects = (CollectionDsl) this.argument;
            ResultKt.throwOnFailure(result);
            VpnService vpnService = (VpnService) this.context;
            // Follows the same pattern as kind 3, but the service effect wraps a bound reference
            // to this VpnService's updateUnderlyingNetwork(Network) method.
            vpnEffects.add(new ServiceEffect(vpnService, new FunctionReference(1, vpnService, VpnService.class, "updateUnderlyingNetwork", "updateUnderlyingNetwork(Landroid/net/Network;)V", 0, 0, 9)));
            vpnEffects.add(new IdleModeEffect(vpnService));
            return Unit.INSTANCE;
        }
        default: {
            MutablePreferences preferences = (MutablePreferences) this.argument;
            ResultKt.throwOnFailure(result);
            List list = (List) this.context;
            // With a list, only the named keys are removed, and nullness is checked before every
            // removal.
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String name = (String) it.next();
                    Intrinsics.checkNotNullParameter(name, "name");
                    // Keys are built from the name alone, so a stored entry is matched by its
                    // name.
                    Preferences.Key key = new Preferences.Key(name);
                    preferences.remove(key);
                }
            } else {
                // No names given: drop every entry.
                preferences.clear();
            }
            return Unit.INSTANCE;
        }
        }
    }
}

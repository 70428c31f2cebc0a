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
 * Suspend lambda with six bodies chosen by kind. Context holds the value captured at creation, and
 * argument holds the value passed on invocation.
 */
public final class ActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Object context;

    public final int kind;

    public ActionCoroutine(int kind, Continuation continuation, Object obj, Object obj2) {
        super(2, continuation);
        this.kind = kind;
        this.argument = obj;
        this.context = obj2;
    }

    public ActionCoroutine(Object obj, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.context = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
        case 0: {
            State result = (State) obj;
            return ((ActionCoroutine) create(result, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
        // Kinds 1 to 5 run the body for its side effects only and always return Unit.
        case 1: {
            kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
            ActionCoroutine coroutine = (ActionCoroutine) create(scope, (Continuation) obj2);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        case 2: {
            kotlinx.coroutines.CoroutineScope scope = (kotlinx.coroutines.CoroutineScope) obj;
            ActionCoroutine coroutine = (ActionCoroutine) create(scope, (Continuation) obj2);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        case 3: {
            CollectionDsl effects = (CollectionDsl) obj;
            ActionCoroutine coroutine = (ActionCoroutine) create(effects, (Continuation) obj2);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        case 4: {
            CollectionDsl effects = (CollectionDsl) obj;
            ActionCoroutine coroutine = (ActionCoroutine) create(effects, (Continuation) obj2);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        default: {
            MutablePreferences handler = (MutablePreferences) obj;
            ActionCoroutine coroutine = (ActionCoroutine) create(handler, (Continuation) obj2);
            Unit unit = Unit.INSTANCE;
            coroutine.invokeSuspend(unit);
            return unit;
        }
        }
    }

    public Object argument;

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (kind) {
        case 0:
            // Kind 0 carries the reference Result forward as context, while obj is the Result
            // under test.
            ActionCoroutine coroutineSupplier = new ActionCoroutine((State) this.context, continuation, 0);
            coroutineSupplier.argument = obj;
            return coroutineSupplier;
        case 1:
            // Kinds 1 and 2 ignore obj and reuse the argument captured at construction.
            return new ActionCoroutine(1, continuation, this.argument, (Function0) this.context);
        case 2:
            return new ActionCoroutine(2, continuation, this.argument, (NotificationParams) this.context);
        case 3:
            ActionCoroutine restoreOperation = new ActionCoroutine((CommonService) this.context, continuation, 3);
            restoreOperation.argument = obj;
            return restoreOperation;
        case 4:
            ActionCoroutine setupOperation = new ActionCoroutine((VpnService) this.context, continuation, 4);
            setupOperation.argument = obj;
            return setupOperation;
        default:
            ActionCoroutine inputItem = new ActionCoroutine((List) this.context, continuation, 5);
            inputItem.argument = obj;
            return inputItem;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (kind) {
        case 0: {
            ResultKt.throwOnFailure(obj);
            State result = (State) this.argument;
            // True only for a DataSnapshot whose version is not newer than the reference. For
            // example, 3 against 5 gives true and 6 against 5 gives false. Any non-snapshot gives
            // false.
            return Boolean.valueOf(result instanceof Data && result.getVersion() <= ((State) this.context).getVersion());
        }
        case 1: {
            ResultKt.throwOnFailure(obj);
            V0.IRemoteService listener = (V0.IRemoteService) this.argument;
            // The listener state is cleared only when the supplied condition returns true.
            if (((Boolean) ((Function0) this.context).invoke()).booleanValue()) {
                listener.setStopCallback(null);
            }
            return Unit.INSTANCE;
        }
        case 2:
            ResultKt.throwOnFailure(obj);
            ((V0.IRemoteService) this.argument).update((NotificationParams) this.context);
            return Unit.INSTANCE;
        case 3: {
            CollectionDsl effects = (CollectionDsl) this.argument;
            ResultKt.throwOnFailure(obj);
            CommonService commonService = (CommonService) this.context;
            int commonFlag = CommonService.initMarker;
            // A service effect is added first, followed by an idle-mode effect, both bound to this
            // service.
            effects.add(new ServiceEffect(commonService, new ServiceOperation(9)));
            effects.add(new IdleModeEffect(commonService));
            return Unit.INSTANCE;
        }
        case 4: {
            CollectionDsl vpnEffects = (CollectionDsl) this.argument;
            ResultKt.throwOnFailure(obj);
            VpnService vpnService = (VpnService) this.context;
            int vpnFlag = VpnService.initMarker;
            // The reference targets VpnService.updateUnderlyingNetwork(Network) on this instance,
            // so the effect can invoke it.
            vpnEffects.add(new ServiceEffect(vpnService, new FunctionReference(1, vpnService, VpnService.class, "updateUnderlyingNetwork", "updateUnderlyingNetwork(Landroid/net/Network;)V", 0, 0, 9)));
            vpnEffects.add(new IdleModeEffect(vpnService));
            return Unit.INSTANCE;
        }
        default: {
            MutablePreferences service = (MutablePreferences) this.argument;
            ResultKt.throwOnFailure(obj);
            List list = (List) this.context;
            // With a list, only the named requests are removed, and prepare is called before every
            // removal.
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    Intrinsics.checkNotNullParameter(str, "name");
                    Preferences.Key request = new Preferences.Key(str);
                    service.remove(request);
                }
            } else {
                // No names given: drop every entry.
                service.clear();
            }
            return Unit.INSTANCE;
        }
        }
    }
}

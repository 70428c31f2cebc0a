package app.core;

import java.util.Iterator;
import java.util.List;

import app.aidl.StateListener;
import app.effects.CollectionDsl;
import app.effects.IdleModeEffect;
import app.effects.ServiceEffect;
import app.vpn.FunctionReference;
import app.vpn.ServiceOperation;
import com.mivario.clash.service.CommonService;
import com.mivario.clash.service.VpnService;
import com.mivario.clash.service.models.NotificationParams;
import preferences.BindRequest;
import preferences.BindRequestHandler;

/**
 * Suspend lambda with six bodies chosen by kind. Context holds the value captured at creation, and
 * argument holds the value passed on invocation.
 */
public final class ActionCoroutine extends E2.h_2 implements K2.p_2 {

    public final Object context;

    public final int kind;

    public ActionCoroutine(int kind, C2.d_2 continuation, Object obj, Object obj2) {
        super(2, continuation);
        this.kind = kind;
        this.argument = obj;
        this.context = obj2;
    }

    public ActionCoroutine(Object obj, C2.d_2 continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.context = obj;
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        switch (kind) {
        case 0: {
            Result result = (Result) obj;
            return ((ActionCoroutine) j((C2.d_2) obj2, result)).l(z2.g_2.a);
        }
        // Kinds 1 to 5 run the body for its side effects only and always return Unit.
        case 1: {
            R2.w_2 scope = (R2.w_2) obj;
            ActionCoroutine coroutine = (ActionCoroutine) j((C2.d_2) obj2, scope);
            z2.g_2 unit = z2.g_2.a;
            coroutine.l(unit);
            return unit;
        }
        case 2: {
            R2.w_2 scope = (R2.w_2) obj;
            ActionCoroutine coroutine = (ActionCoroutine) j((C2.d_2) obj2, scope);
            z2.g_2 unit = z2.g_2.a;
            coroutine.l(unit);
            return unit;
        }
        case 3: {
            CollectionDsl effects = (CollectionDsl) obj;
            ActionCoroutine coroutine = (ActionCoroutine) j((C2.d_2) obj2, effects);
            z2.g_2 unit = z2.g_2.a;
            coroutine.l(unit);
            return unit;
        }
        case 4: {
            CollectionDsl effects = (CollectionDsl) obj;
            ActionCoroutine coroutine = (ActionCoroutine) j((C2.d_2) obj2, effects);
            z2.g_2 unit = z2.g_2.a;
            coroutine.l(unit);
            return unit;
        }
        default: {
            BindRequestHandler handler = (BindRequestHandler) obj;
            ActionCoroutine coroutine = (ActionCoroutine) j((C2.d_2) obj2, handler);
            z2.g_2 unit = z2.g_2.a;
            coroutine.l(unit);
            return unit;
        }
        }
    }

    public Object argument;

    @Override
    public final C2.d_2 j(C2.d_2 continuation, Object obj) {
        switch (kind) {
        case 0:
            // Kind 0 carries the reference Result forward as context, while obj is the Result
            // under test.
            ActionCoroutine coroutineSupplier = new ActionCoroutine((Result) this.context, continuation, 0);
            coroutineSupplier.argument = obj;
            return coroutineSupplier;
        case 1:
            // Kinds 1 and 2 ignore obj and reuse the argument captured at construction.
            return new ActionCoroutine(1, continuation, this.argument, (K2.a_2) this.context);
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
    public final Object l(Object obj) {
        switch (kind) {
        case 0: {
            w2.K_2.c(obj);
            Result result = (Result) this.argument;
            // True only for a DataSnapshot whose version is not newer than the reference. For
            // example, 3 against 5 gives true and 6 against 5 gives false. Any non-snapshot gives
            // false.
            return Boolean.valueOf(result instanceof DataSnapshot && result.version <= ((Result) this.context).version);
        }
        case 1: {
            w2.K_2.c(obj);
            StateListener listener = (StateListener) this.argument;
            // The listener state is cleared only when the supplied condition returns true.
            if (((Boolean) ((K2.a_2) this.context).b()).booleanValue()) {
                listener.setState(null);
            }
            return z2.g_2.a;
        }
        case 2:
            w2.K_2.c(obj);
            ((StateListener) this.argument).update((NotificationParams) this.context);
            return z2.g_2.a;
        case 3: {
            CollectionDsl effects = (CollectionDsl) this.argument;
            w2.K_2.c(obj);
            CommonService commonService = (CommonService) this.context;
            int commonFlag = CommonService.DEFAULT_FLAG;
            // A service effect is added first, followed by an idle-mode effect, both bound to this
            // service.
            effects.add(new ServiceEffect(commonService, new ServiceOperation(9)));
            effects.add(new IdleModeEffect(commonService));
            return z2.g_2.a;
        }
        case 4: {
            CollectionDsl vpnEffects = (CollectionDsl) this.argument;
            w2.K_2.c(obj);
            VpnService vpnService = (VpnService) this.context;
            int vpnFlag = VpnService.DEFAULT_FLAG;
            // The reference targets VpnService.updateUnderlyingNetwork(Network) on this instance,
            // so the effect can invoke it.
            vpnEffects.add(new ServiceEffect(vpnService, new FunctionReference(1, vpnService, VpnService.class, "updateUnderlyingNetwork", "updateUnderlyingNetwork(Landroid/net/Network;)V", 0, 0, 9)));
            vpnEffects.add(new IdleModeEffect(vpnService));
            return z2.g_2.a;
        }
        default: {
            BindRequestHandler service = (BindRequestHandler) this.argument;
            w2.K_2.c(obj);
            List list = (List) this.context;
            // With a list, only the named requests are removed, and prepare is called before every
            // removal.
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    L2.i_2.e(str, "name");
                    BindRequest request = new BindRequest(str);
                    service.prepare();
                    service.requests.remove(request);
                }
            } else {
                // No names given: drop every entry.
                service.prepare();
                service.requests.clear();
            }
            return z2.g_2.a;
        }
        }
    }
}

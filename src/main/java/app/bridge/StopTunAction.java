package app.bridge;

import app.aidl.BindingShutdown;

import com.mivario.clash.core.Core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The action code picks the behaviour on the bound receiver. Code 0 returns the action state's
 * submission failure and 1 marks it confirmed. Even codes 2 to 10 shut down BindingShutdown; other codes
 * stop tun on Core. The receiver type must match the code, or the cast throws ClassCastException.
 */
public final class StopTunAction extends FunctionReferenceImpl implements Function0 {
    public final int action;
    /** The bound receiver the action code runs on. */
    public final Object target;

    public StopTunAction(int arity, Object callable, Class clazz, String name, String descriptor, int mask, int receiver, int action) {
        super(arity, callable, clazz, name, descriptor, mask);
        this.action = action;
        this.target = callable;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.action) {
            case 0:
                // This is the only case that returns something other than Unit.
                return ((ServiceActionState) this.target).submissionFailure();
            case 1:
                ((ServiceActionState) this.target).confirmed = true;
                break;
            case 2:
                ((BindingShutdown) this.target).getClass();
                BindingShutdown.shutdown();
                break;
            case 3:
                ((Core) this.target).stopTun();
                break;
            case 4:
                ((BindingShutdown) this.target).getClass();
                BindingShutdown.shutdown();
                break;
            case 5:
                ((Core) this.target).stopTun();
                break;
            case 6:
                ((BindingShutdown) this.target).getClass();
                BindingShutdown.shutdown();
                break;
            case 7:
                ((Core) this.target).stopTun();
                break;
            case 8:
                ((BindingShutdown) this.target).getClass();
                BindingShutdown.shutdown();
                break;
            case 9:
                ((Core) this.target).stopTun();
                break;
            case 10:
                ((BindingShutdown) this.target).getClass();
                BindingShutdown.shutdown();
                break;
            default:
                ((Core) this.target).stopTun();
                break;
        }
        return Unit.INSTANCE;
    }
}

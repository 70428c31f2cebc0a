package app.vpn;

/**
 * FunctionReference under the name some of its callers give it.
 */
public final class DisconnectCallbackReference extends FunctionReference {
    public DisconnectCallbackReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        super(arity, receiver, owner, name, signature, flags, unused, kind);
    }
}

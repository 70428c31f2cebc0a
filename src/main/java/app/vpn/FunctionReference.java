/*
 * A Kotlin function reference bound to a receiver, usable wherever a Function1 is expected; invoke
 * switches on the kind fixed at construction and casts the receiver and argument to match that
 * case.
 */
package app.vpn;

import android.net.Network;

import com.mivario.clash.service.VpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import service.diagnostics.JournalEntryCodec;

/**
 * Bound one-argument function reference; kind picks the member it calls: 0
 * VpnServiceController.handleServiceDisconnected, 3 JournalEntryCodec.decode, 9
 * VpnService.updateUnderlyingNetwork.
 */
public class FunctionReference extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        // The first six arguments go to FunctionReferenceImpl, which keeps the receiver that
        // invoke casts.
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        switch (this.kind) {
            case 0:
                ((VpnServiceController) this.receiver).handleServiceDisconnected((String) argument);
                return Unit.INSTANCE;
            case 3:
                // Kind 3 ignores the receiver and returns the decoded value instead of Unit.
                return JournalEntryCodec.decode((String) argument);
            // Every kind other than 0 and 3 lands here, so a receiver that is not a VpnService
            // throws ClassCastException.
            default:
                ((VpnService) this.receiver).updateUnderlyingNetwork((Network) argument);
                return Unit.INSTANCE;
        }
    }
}

/*
 * Resume frame for AppUtils.saveDrawableAsWebp. Each resume stores the value in arg, sets label's
 * sign bit and calls that function again with null arguments and this frame, returning its result
 * unwrapped.
 */
package app.vpn;

import app.util.AppUtils;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class FileSuspendContinuation extends ContinuationImpl {
    public File file;
    public Object arg;
    public int label;

    public FileSuspendContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.arg = result;
        this.label |= Integer.MIN_VALUE;
        return AppUtils.saveDrawableAsWebp(null, null, this);
    }
}

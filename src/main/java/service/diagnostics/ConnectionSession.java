package service.diagnostics;

import R2.n0_2;

/**
 * completed is set under the holder lock by SessionCompletion when this session claims its value.
 */
public final class ConnectionSession {
    public n0_2 result;
    public boolean completed;
}

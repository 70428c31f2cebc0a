package app.bridge;

import java.security.GeneralSecurityException;

public final class AlgorithmPair {
    public final Object first; public final Object second;
    public AlgorithmPair(Object first, Object second) { this.first = first; this.second = second; }
    /**
     * first must be a z1.A_2 and second a z1.B_2, otherwise the casts throw. Security failures
     * propagate to the caller.
     */
    public Object process(q1.f_2 input) throws GeneralSecurityException { return ((z1.A_2)this.first).a(input.a(), ((z1.B_2)this.second).a()); }
}

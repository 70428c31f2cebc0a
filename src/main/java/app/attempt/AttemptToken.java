package app.attempt;

/**
 * One start attempt. ServiceRuntime.bitSet holds the newest one; a token is released only while it
 * is still the one held. Instances compare by identity.
 */
public final class AttemptToken {
    public AttemptToken(int kind) {
    }
}

package V0;

/** Last request waiting for the service's first response and when it was sent (monotonic ms). */
public final class TimeoutState {
    public static Object lastRequest;
    public static long lastTime;

    private TimeoutState() {
    }
}

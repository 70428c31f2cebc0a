package runtime;

import com.mivario.clash.service.RemoteService;

/** The :remote service that runs the core now, when it started, and who hears of its changes. */
public final class ServiceRegistry {
    public static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public ServiceHost current;
    public long startedAt;
    public volatile RemoteService listener;

    private ServiceRegistry() {
    }

    public synchronized void register(ServiceHost host) {
        if (current == host) {
            return;
        }
        current = host;
        startedAt = 0L;
    }

    /** The host's start finished: the start time is kept and the listener told (0 = failed). */
    public void started(ServiceHost host, boolean success) {
        long time = 0L;
        synchronized (this) {
            if (success && current == host) {
                startedAt = System.currentTimeMillis();
                time = startedAt;
            }
        }
        RemoteService remote = listener;
        if (remote != null) {
            remote.onServiceStarted(time);
        }
    }

    public void unregister(ServiceHost host) {
        synchronized (this) {
            if (current != host) {
                return;
            }
            current = null;
            startedAt = 0L;
        }
        RemoteService remote = listener;
        if (remote != null) {
            remote.onServiceStopped();
        }
    }
}

package service.diagnostics;

/**
 * Stages written to the runtime journal. code is what the journal file stores (it must match the
 * detail pattern, so no tab or newline); wireName is the name sent to Flutter.
 */
public enum RuntimeStage {
    PROCESS_ATTACHED("process_attached", "processAttached"),
    PROCESS_CRASHED("process_crashed", "processCrashed"),
    LOW_MEMORY("low_memory", "lowMemory"),
    TRIM_MEMORY("trim_memory", "trimMemory"),
    REMOTE_SERVICE_BOUND("remote_service_bound", "remoteServiceBound"),
    REMOTE_SERVICE_CREATED("remote_service_created", "remoteServiceCreated"),
    REMOTE_SERVICE_DESTROYED("remote_service_destroyed", "remoteServiceDestroyed"),
    VPN_SERVICE_DESTROYED("vpn_service_destroyed", "vpnServiceDestroyed"),
    VPN_START_REQUESTED("vpn_start_requested", "vpnStartRequested"),
    VPN_START_FAILED("vpn_start_failed", "vpnStartFailed"),
    VPN_START_SUCCEEDED("vpn_start_succeeded", "vpnStartSucceeded");

    public final String code;
    public final String wireName;

    RuntimeStage(String code, String wireName) {
        this.code = code;
        this.wireName = wireName;
    }
}

package V0;

import android.os.IInterface;

import com.mivario.clash.service.models.NotificationParams;
import com.mivario.clash.service.models.VpnOptions;

/**
 * Service interface of RemoteService (descriptor "V0.l"). The stub is ServiceBinder, the proxy
 * RemoteServiceProxy. Replies that take time come back over the callback binders: ITimeCallback carries a
 * number, IActionCallback a bare signal and IChunkReceiver chunked strings. Transport errors surface as the unchecked
 * RemoteException itself (see AidlConstants.rethrow).
 */
public interface IRemoteService extends IInterface {
    String DESCRIPTOR = "V0.l";
    int TRANSACTION_start = 1;
    int TRANSACTION_stop = 2;
    int TRANSACTION_setChunkReceiver = 3;
    int TRANSACTION_onEnabledChanged = 4;
    int TRANSACTION_update = 5;
    int TRANSACTION_setStopCallback = 6;
    int TRANSACTION_getStartTime = 7;
    int TRANSACTION_invokeAction = 8;

    /**
     * Starts the VPN (options.enable) or the plain core service for the instance (token, order)
     * after delayMs. callback.onTime gets the start time in ms, or 0 when the start failed or was
     * superseded.
     */
    void start(VpnOptions options, long delayMs, String token, long order, ITimeCallback callback);

    /** Stops the running service. callback.onTime gets 1 when stopped, 0 when nothing was stopped. */
    void stop(String token, long order, ITimeCallback callback);

    /** Receiver of the core's event strings (chunked); null removes it. */
    void setChunkReceiver(IChunkReceiver receiver);

    /** Events reach the chunk receiver only while enabled. */
    void onEnabledChanged(boolean enabled);

    /** New title/content for the foreground notification. */
    void update(NotificationParams params);

    /** callback.run() is called once the running service stops; null clears it. */
    void setStopCallback(IActionCallback callback);

    /** Start time in ms of the running service, 0 when none runs. */
    long getStartTime();

    /** Runs a core action; its result string is streamed to receiver in chunks under id. */
    void invokeAction(String id, String action, IChunkReceiver receiver);
}

package app.core;

import android.os.PowerManager;
import android.service.quicksettings.Tile;

import app.effects.IdleModeEffect;
import app.vpn.ServiceState;
import com.mivario.clash.core.Core;

/**
 * Flow collector chosen by kind. Kind 0 stops the repository's service, 1 mirrors service state
 * onto the quick-settings tile, 2 forwards idle mode to Core, and any other kind hands the value
 * to a consumer.
 */
public final class ServiceEventHandler implements U2.h_2 {

    public final Object state;

    public final int kind;

    public ServiceEventHandler(Object obj, int kind) {
        this.kind = kind;
        this.state = obj;
    }

    @Override
    public final Object e(Object obj, C2.d_2 continuation) {
        Object unit = z2.g_2.a;
        int tileState = 0;
        Object obj2 = this.state;
        switch (kind) {
        case 0:
            ServiceRepository repository = (ServiceRepository) obj2;
            // The service is stopped only once the state has left Loading. A suspended stop is
            // returned so the collector resumes later.
            if (!(repository.stateFlow.s() instanceof Loading)) {
                Object stopService = ServiceRepository.stopService(repository, true, continuation);
                if (stopService == D2.a_2.COROUTINE_SUSPENDED) {
                    return stopService;
                }
            }
            return unit;
        case 1:
            ServiceState value = (ServiceState) obj;
            com.mivario.clash.TileService tileService = (com.mivario.clash.TileService) obj2;
            int defaultFlag = com.mivario.clash.TileService.DEFAULT_FLAG;
            // getQsTile can return null, and then the tile is left untouched.
            if (tileService.getQsTile() != null) {
                Tile qsTile = tileService.getQsTile();
                // Maps the service state to a tile state: 0 -> 2, 1 -> 0, 2 -> 1.
                int ordinal = value.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            // Any ordinal above 2 throws instead of setting a tile state.
                            throw new C0.h_2();
                        }
                        tileState = 1;
                    }
                } else {
                    tileState = 2;
                }
                qsTile.setState(tileState);
                tileService.getQsTile().updateTile();
            }
            return unit;
        case 2:
            boolean booleanValue = ((Boolean) obj).booleanValue();
            IdleModeEffect idle = (IdleModeEffect) obj2;
            // True lifts suspension outright. False defers to the device idle mode, and a missing
            // PowerManager counts as idle.
            if (booleanValue) {
                Core.INSTANCE.suspended(false);
            } else {
                Core core = Core.INSTANCE;
                PowerManager systemService = idle.context.getSystemService(PowerManager.class);
                core.suspended(systemService != null ? systemService.isDeviceIdleMode() : true);
            }
            return unit;
        default:
            ((H.a_2) obj2).accept(obj);
            return unit;
        }
    }
}

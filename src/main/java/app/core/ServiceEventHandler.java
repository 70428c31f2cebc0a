package app.core;

import android.os.PowerManager;
import android.service.quicksettings.Tile;

import androidx.datastore.core.DataStoreImpl;
import androidx.datastore.core.DataStoreInMemoryCache;
import androidx.datastore.core.Final;

import app.effects.IdleModeEffect;
import app.vpn.ServiceState;
import com.mivario.clash.core.Core;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow collector chosen by kind. Kind 0 stops the repository's service, 1 mirrors service state
 * onto the quick-settings tile, 2 forwards idle mode to Core, and any other kind hands the value
 * to a consumer.
 */
public final class ServiceEventHandler implements FlowCollector {

    public final Object state;

    public final int kind;

    public ServiceEventHandler(Object obj, int kind) {
        this.kind = kind;
        this.state = obj;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Object unit = Unit.INSTANCE;
        int tileState = 0;
        Object obj2 = this.state;
        switch (kind) {
        case 0:
            DataStoreImpl repository = (DataStoreImpl) obj2;
            // The service is stopped only once the state has left Loading. A suspended stop is
            // returned so the collector resumes later.
            if (!(((DataStoreInMemoryCache) StoreProvider.field(repository, "inMemoryCache")).getCurrentState() instanceof Final)) {
                Object stopService = StoreProvider.call(repository, DataStoreImpl.class, "readDataAndUpdateCache", true, continuation);
                if (stopService == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return stopService;
                }
            }
            return unit;
        case 1:
            ServiceState value = (ServiceState) obj;
            com.mivario.clash.TileService tileService = (com.mivario.clash.TileService) obj2;
            int defaultFlag = com.mivario.clash.TileService.initMarker;
            // getQsTile can return null, and then the tile is left untouched.
            if (tileService.getQsTile() != null) {
                Tile qsTile = tileService.getQsTile();
                // Maps the service state to a tile state: 0 -> 2, 1 -> 0, 2 -> 1.
                int ordinal = value.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            // Any ordinal above 2 throws instead of setting a tile state.
                            throw new NoWhenBranchMatchedException();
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
            ((androidx.core.util.Consumer) obj2).accept(obj);
            return unit;
        }
    }
}

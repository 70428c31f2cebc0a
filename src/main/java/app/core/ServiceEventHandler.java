/*
 * emit handles each value in place and returns Unit, except kind 0, which may return
 * COROUTINE_SUSPENDED from the cache read so that the caller suspends. target is cast per kind to
 * a DataStoreImpl, a TileService, an IdleModeEffect or a Consumer. Kind 0 reaches the store's
 * private cache field and read method through StoreProvider's reflective field and call helpers.
 */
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
 * Flow collector chosen by kind. Kind 0 refreshes the store's cache, 1 mirrors service state
 * onto the quick-settings tile, 2 forwards idle mode to Core, and any other kind hands the value
 * to a consumer.
 */
public final class ServiceEventHandler implements FlowCollector {

    public final Object target;

    public final int kind;

    public ServiceEventHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object unit = Unit.INSTANCE;
        // Stays 0 when the ordinal is 1, the only branch that does not assign it.
        int tileState = 0;
        Object target = this.target;
        switch (kind) {
        case 0:
            DataStoreImpl store = (DataStoreImpl) target;
            // The cache is refreshed only until the state has become Final. A suspended read is
            // returned so the collector resumes later.
            if (!(((DataStoreInMemoryCache) StoreProvider.field(store, "inMemoryCache")).getCurrentState() instanceof Final)) {
                Object read = StoreProvider.call(store, DataStoreImpl.class, "readDataAndUpdateCache", true, continuation);
                if (read == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return read;
                }
            }
            return unit;
        case 1:
            ServiceState serviceState = (ServiceState) value;
            com.mivario.clash.TileService tileService = (com.mivario.clash.TileService) target;
            // When no tile is bound, the value is dropped without updating anything.
            if (tileService.getQsTile() != null) {
                Tile qsTile = tileService.getQsTile();
                // Maps the service state to a tile state: 0 -> 2, 1 -> 0, 2 -> 1.
                int ordinal = serviceState.ordinal();
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            // An ordinal above 2 throws instead of setting a tile state.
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
            boolean screenOn = ((Boolean) value).booleanValue();
            IdleModeEffect idle = (IdleModeEffect) target;
            // With the screen on, Core is always resumed; with it off, Core is suspended only in
            // device idle mode, or always when no PowerManager is available.
            if (screenOn) {
                Core.INSTANCE.suspended(false);
            } else {
                Core core = Core.INSTANCE;
                PowerManager powerManager = idle.context.getSystemService(PowerManager.class);
                core.suspended(powerManager != null ? powerManager.isDeviceIdleMode() : true);
            }
            return unit;
        default:
            ((androidx.core.util.Consumer) target).accept(value);
            return unit;
        }
    }
}

package V0;

import android.os.IInterface;

/** Numeric reply callback (descriptor "V0.n", oneway, code 1). Stub: app.vpn.TimeCallbackBinder. */
public interface ITimeCallback extends IInterface {
    void onTime(long value);
}

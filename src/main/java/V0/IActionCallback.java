package V0;

import android.os.IInterface;

/** Signal callback (descriptor "V0.p", oneway, code 1). Stub: app.vpn.ActionCallbackBinder. */
public interface IActionCallback extends IInterface {
    void run();
}

package tasks;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import app.util.AppUtils;

/**
 * Shows a short toast when run; posted to the main looper by AppUtils. Kind 1 shows it on the
 * Application and replaces the toast kept in AppUtils.lastToast; kind 2 shows it on any Context.
 */
public final class ToastTask implements Runnable {
    private final Object target;
    private final String msg;
    private final int kind;

    public ToastTask(Object target, String msg, int kind) {
        this.target = target;
        this.msg = msg;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            Toast previous = AppUtils.lastToast;
            if (previous != null) {
                previous.cancel();
            }
            Toast toast = Toast.makeText((Application) target, msg, Toast.LENGTH_SHORT);
            AppUtils.lastToast = toast;
            toast.show();
        } else {
            Toast.makeText((Context) target, msg, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Broadcast receiver whose target and behaviour depend on kind. Kind 0 hands each intent to a
 * SendChannel; otherwise it finishes a WebViewActivity when the intent carries a matching action.
 */
package service.diagnostics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugins.urllauncher.WebViewActivity;

import kotlinx.coroutines.channels.SendChannel;

public final class CallbackReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public CallbackReceiver(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    // Kind 0 forwards the intent to a channel; any other kind closes the web view activity.
    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                // A null context or intent is ignored. offer does not suspend, so onReceive does
                // not block when the channel cannot take the intent.
                if (context != null && intent != null) {
                    ((SendChannel) this.target).offer(intent);
                }
                return;
            default:
                // Comparing from the literal side means an intent with no action simply does
                // nothing.
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) this.target).finish();
                }
                return;
        }
    }
}

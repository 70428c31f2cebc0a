package com.mivario.clash.models;

import com.mivario.clash.service.models.NotificationParams;
import com.mivario.clash.service.models.VpnOptions;

/**
 * State Flutter sends as JSON with syncState: the options the next VPN start uses and the
 * foreground notification's text. Fields are read and written by Gson.
 */
public final class SharedState {
    public VpnOptions vpnOptions;
    public NotificationParams notificationParams;
}

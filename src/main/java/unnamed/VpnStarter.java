/*
 * Starts TunnelService with an explicit intent; the service then connects on its own thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the tunnel.
 */
public final class VpnStarter {

    public static void startVpn(Context context) {
        context.startService(new Intent(context, TunnelService.class));
    }
}

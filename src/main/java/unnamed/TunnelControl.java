/*
 * Stops the tunnel in two steps: the running service instance, if there is one, tears down its
 * session and interface, and then the service itself is asked to stop.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Stops the tunnel.
 */
public final class TunnelControl {

    /**
     * Closes the SSH session and the VPN interface, then stops the service.
     */
    public static void stop(Context context) {
        TunnelService service = TunnelService.instance;
        if (service != null) {
            service.disconnect();
        }
        context.stopService(new Intent(context, TunnelService.class));
    }
}

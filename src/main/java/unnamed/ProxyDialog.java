/*
 * Applies the generic text-setting dialog to the proxyRemoto and proxyRemotoPorta keys, host first
 * and port second.
 */
package unnamed;

import com.prilavo.azvipnet.udp.R;

/**
 * Edits the HTTP proxy host and port of tunnel type 2.
 */
public class ProxyDialog extends PreferenceDialog {

    public ProxyDialog() {
        super(R.string.http, new String[]{"proxyRemoto", "proxyRemotoPorta"},
                new int[]{R.string.proxy_host, R.string.proxy_port});
    }
}

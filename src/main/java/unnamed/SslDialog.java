/*
 * Applies the generic text-setting dialog to the single sslProxy key.
 */
package unnamed;

import com.prilavo.azvipnet.udp.R;

/**
 * Edits the SSL setting: the server name sent in the TLS handshake of tunnel type 6.
 */
public class SslDialog extends PreferenceDialog {

    public SslDialog() {
        super(R.string.ssl, new String[]{"sslProxy"}, new int[]{R.string.ssl_sni});
    }
}

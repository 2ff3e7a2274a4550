/*
 * Shows a confirmation dialog; OK removes the keys in TUNNEL_KEYS from the shared preferences,
 * Cancel does nothing.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prilavo.azvipnet.udp.R;

/**
 * Asks, then clears the tunnel settings that a settings file imports.
 */
public class ClearConfigDialog extends DialogFragment {
    /**
     * Only these keys are removed. Others, such as loginUsername, modeDebug and the server_config
     * file, are left as they are. Getters in PreferenceStore for keys like dnsForward and
     * udpResolver then return their defaults.
     */
    static final String[] TUNNEL_KEYS = {"proxyRemoto", "proxyRemotoPorta", "usarDefaultPayload",
            "proxyPayload", "mensagemConfig", "inputPassword", "enable_auth", "chaveKey", "serverNameKey",
            "dnsKey", "sslProxy", "sshServer", "sshPort", "sshUser", "sshPass", "sshPortaLocal", "tunnelType",
            "protegerConfig", "validadeConfig", "blockRoot", "dnsForward", "dnsResolver", "dnsResolver2",
            "udpForward", "udpResolver"};

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetched once when the dialog is built and captured by the OK listener.
        final SharedPreferences prefs = new PreferenceStore(getActivity()).getPreferences();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.clear_settings)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor edit = prefs.edit();
                        for (String key : TUNNEL_KEYS) {
                            edit.remove(key);
                        }
                        // All the removals go through one editor and are applied together; apply
                        // saves them to disk asynchronously.
                        edit.apply();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

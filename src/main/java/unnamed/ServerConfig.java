/*
 * Stores the chosen server's address, user, password and port as strings in the default
 * preferences. The MTU, buffer size and udpgw values go in the private server_config file.
 * ClearConfigDialog removes the sshServer, sshUser, sshPass and sshPort keys, but it leaves
 * server_config alone.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The server chosen on the main screen. Its address and login go to the default preferences,
 * where LaunchVpn and TunnelService read them; the rest is kept in a preferences file of its own.
 */
public class ServerConfig {
    private final SharedPreferences prefs;
    private final SharedPreferences ssh;

    public ServerConfig(Context context) {
        prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
        ssh = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setServer(String server) {
        ssh.edit().putString("sshServer", server).apply();
    }

    public void setUser(String user) {
        ssh.edit().putString("sshUser", user).apply();
    }

    public String getUsername() {
        return ssh.getString("sshUser", "");
    }

    public void setPassword(String password) {
        ssh.edit().putString("sshPass", password).apply();
    }

    public String getPassword() {
        return ssh.getString("sshPass", "");
    }

    public void setPort(int port) {
        // The port is saved as text, for example 22 becomes "22", to match the other text settings
        // under sshPort.
        ssh.edit().putString("sshPort", Integer.toString(port)).apply();
    }

    public void setTunMtu(int mtu) {
        prefs.edit().putInt("tunMtu", mtu).apply();
    }

    /**
     * @return the MTU of the VPN interface, 1500 until a server sets one.
     */
    public int getTunMtu() {
        // The value 1500 is returned until setTunMtu has stored one.
        return prefs.getInt("tunMtu", 1500);
    }

    public void setSocketBufferSize(int size) {
        prefs.edit().putInt("socketBufferSize", size).apply();
    }

    public void setUdpgw(int udpgw) {
        prefs.edit().putInt("udpgw", udpgw).apply();
    }
}

package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server chosen on the main screen, kept in a preferences file of its own.
 */
public class ServerConfig {
    private final SharedPreferences prefs;

    public ServerConfig(Context context) {
        prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
    }

    public static ServerConfig getInstance(Context context) {
        return new ServerConfig(context);
    }

    public void setServer(String server) {
        prefs.edit().putString("server", server).apply();
    }

    public void setUser(String user) {
        prefs.edit().putString("user", user).apply();
    }

    public String getUsername() {
        return prefs.getString("user", "");
    }

    public void setPassword(String password) {
        prefs.edit().putString("password", password).apply();
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public void setPort(int port) {
        prefs.edit().putInt("port", port).apply();
    }

    public void setTunMtu(int mtu) {
        prefs.edit().putInt("tunMtu", mtu).apply();
    }

    /**
     * @return the MTU of the VPN interface, 1500 until a server sets one.
     */
    public int getTunMtu() {
        return prefs.getInt("tunMtu", 1500);
    }

    public void setSocketBufferSize(int size) {
        prefs.edit().putInt("socketBufferSize", size).apply();
    }

    public void setUdpgw(int udpgw) {
        prefs.edit().putInt("udpgw", udpgw).apply();
    }
}

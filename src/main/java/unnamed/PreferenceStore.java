/*
 * Typed access to the app's settings in the default shared preferences. Each getter supplies its
 * own default for a missing key, and each setter applies at once. Many of these keys are in
 * ClearConfigDialog.TUNNEL_KEYS, so clearing them brings these defaults back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All app settings, kept in the default shared preferences.
 */
public class PreferenceStore {
    /**
     * Returned by getDnsResolver when no resolver is stored.
     */
    private static final String DEFAULT_DNS_RESOLVER = "8.8.8.8";
    /**
     * Returned by getUdpResolver when none is stored; it points at the local loopback address.
     */
    private static final String DEFAULT_UDP_RESOLVER = "127.0.0.1:7300";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * @return the stored text, or an empty string when there is none.
     */
    public String getString(String key) {
        // An empty string stands for a missing key, so callers cannot tell it apart from a stored
        // empty value.
        return prefs.getString(key, "");
    }

    public boolean isDnsForward() {
        // DNS forwarding defaults to on; UDP forwarding defaults to off.
        return prefs.getBoolean("dnsForward", true);
    }

    public void setDnsForward(boolean forward) {
        // Every setter uses apply, which updates the in-memory value at once and writes to disk in
        // the background.
        prefs.edit().putBoolean("dnsForward", forward).apply();
    }

    public String getDnsResolver() {
        return prefs.getString("dnsResolver", DEFAULT_DNS_RESOLVER);
    }

    public void setDnsResolver(String resolver) {
        prefs.edit().putString("dnsResolver", resolver).apply();
    }

    public void setDnsResolver2(String resolver) {
        prefs.edit().putString("dnsResolver2", resolver).apply();
    }

    public boolean isUdpForward() {
        return prefs.getBoolean("udpForward", false);
    }

    public void setUdpForward(boolean forward) {
        prefs.edit().putBoolean("udpForward", forward).apply();
    }

    public String getUdpResolver() {
        return prefs.getString("udpResolver", DEFAULT_UDP_RESOLVER);
    }

    public void setUdpResolver(String resolver) {
        prefs.edit().putString("udpResolver", resolver).apply();
    }

    public boolean isDebugMode() {
        return prefs.getBoolean("modeDebug", false);
    }

    public void setDebugMode(boolean debug) {
        prefs.edit().putBoolean("modeDebug", debug).apply();
    }

    public void setProtocolFlag(boolean flag) {
        prefs.edit().putBoolean("protocolFlag", flag).apply();
    }

    public void setProtocolKey(String key) {
        prefs.edit().putString("protocolKey", key).apply();
    }

    public void setProtocolValue(String value) {
        prefs.edit().putString("protocolValue", value).apply();
    }

    public void setStartRequested(boolean requested) {
        prefs.edit().putBoolean("startRequested", requested).apply();
    }

    public void setStartState(String state) {
        prefs.edit().putString("startState", state).apply();
    }

    /**
     * @return <code>true</code> if the VPN is launched without opening the log window.
     */
    public boolean hasLaunchExtra() {
        return prefs.getBoolean("showNoLogWindow", false);
    }

    /**
     * @return <code>true</code> if the log is cleared each time the VPN is launched.
     */
    public boolean shouldClearLogs() {
        // Defaults to true, so the log is cleared unless the user turns this off.
        return prefs.getBoolean("clearLogs", true);
    }
}

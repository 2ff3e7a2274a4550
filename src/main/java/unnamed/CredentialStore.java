/*
 * Reads and writes the login username and password in the default shared preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The login username and password.
 */
public class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getUsername() {
        // An empty string is returned when nothing has been saved yet.
        return prefs.getString("loginUsername", "");
    }

    public void setUsername(String username) {
        prefs.edit().putString("loginUsername", username).apply();
    }

    public String getPassword() {
        return prefs.getString("loginPassword", "");
    }

    public void setPassword(String password) {
        // apply updates the in-memory value at once, so a following get sees it, and writes to
        // disk later.
        prefs.edit().putString("loginPassword", password).apply();
    }
}

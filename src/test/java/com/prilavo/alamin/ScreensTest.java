/*
 * Opens ConfigGeralActivity with an action that picks which settings it shows. It also opens three
 * dialog fragments over a LoginActivity host, presses OK and checks the default shared preferences
 * afterwards. show and ok drain the main looper, since fragment transactions and the work after a
 * click may be posted rather than run at once. findEdits collects the dialog's EditTexts in layout
 * order, and the proxy test reaches its fields by that order.
 */
package com.prilavo.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilavo.alamin.activities.ConfigGeralActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClearConfigDialog;
import unnamed.ExitDialog;
import unnamed.PreferenceStore;
import unnamed.ProxyDialog;

/**
 * The settings screen and the main screen's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The same default preferences file the code under test reads and writes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private ConfigGeralActivity settings(String action) {
        // The action string decides which group of preferences the screen loads, as the null
        // checks below confirm.
        return Robolectric.buildActivity(ConfigGeralActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfigGeralActivity.class).setAction(action)).setup().get();
    }

    @Test
    public void settingsScreenEditsSshOrDnsSettings() {
        ConfigGeralActivity ssh = settings("openSSHScreen");
        ((EditTextPreference) ssh.findPreference("sshServer")).setText("ssh.example");
        assertEquals("ssh.example", new PreferenceStore(ssh).getString("sshServer"));
        // findPreference returns null for a key that is not on this screen, showing the SSH screen
        // holds no DNS setting.
        assertNull(ssh.findPreference("dnsResolver"));

        ConfigGeralActivity dns = settings(ConfigGeralActivity.ACTION_DNS_SETTINGS);
        ((EditTextPreference) dns.findPreference("dnsResolver")).setText("9.9.9.9");
        assertEquals("9.9.9.9", new PreferenceStore(dns).getDnsResolver());
        assertNull(dns.findPreference("sshServer"));
    }

    private AlertDialog show(DialogFragment dialog, LoginActivity host) {
        dialog.show(host.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, so the list follows layout order. The proxy test relies on the host field
     * coming before the port field.
     */
    private static void findEdits(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findEdits(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void proxyDialogSavesHostAndPort() {
        AlertDialog dialog = show(new ProxyDialog(), Robolectric.setupActivity(LoginActivity.class));
        List<EditText> fields = new ArrayList<>();
        findEdits(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText("proxy.example");
        fields.get(1).setText("8080");
        ok(dialog);
        assertEquals("proxy.example", prefs.getString("proxyRemoto", ""));
        assertEquals("8080", prefs.getString("proxyRemotoPorta", ""));
    }

    @Test
    public void clearConfigDialogClearsTheTunnelSettings() {
        // isLogin is stored so the test can show that clearing removes the tunnel keys but keeps
        // the login.
        prefs.edit().putString("sshServer", "ssh.example").putInt("tunnelType", 2).putBoolean("isLogin", true).commit();
        AlertDialog dialog = show(new ClearConfigDialog(), Robolectric.setupActivity(LoginActivity.class));
        ok(dialog);
        assertFalse(prefs.contains("sshServer"));
        assertFalse(prefs.contains("tunnelType"));
        assertTrue(prefs.getBoolean("isLogin", false));
    }

    @Test
    public void exitDialogLeavesTheApp() {
        LoginActivity host = Robolectric.setupActivity(LoginActivity.class);
        // ExitDialog is given the host activity, which pressing OK must finish.
        AlertDialog dialog = show(new ExitDialog(host), host);
        ok(dialog);
        assertTrue(host.isFinishing());
    }
}

/*
 * Robolectric tests for exporting and importing settings. One test sends the set-up preferences
 * through the export and import activities, answering each document picker with one content URI
 * that in-memory streams stand behind, and checks that the stored values come back. Other tests
 * feed SettingsFile.readSettings garbage, corrupted, expired and too-new data and compare the
 * thrown message with a string resource. A last test checks that a protected export with an empty
 * SSH port shows an error toast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prilavo.alamin.activities.ConfigExportFileActivity;
import com.prilavo.alamin.activities.ConfigImportFileActivity;
import com.prilavo.azvipnet.udp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsFileTest {
    /**
     * Preference keys whose values, including their stored types, must survive an export and
     * import; the extras from the export form are checked under their own keys.
     */
    private static final String[] KEYS = {"sshServer", "sshPort", "sshUser", "sshPass", "tunnelType", "proxyRemoto",
            "proxyRemotoPorta", "usarDefaultPayload", "proxyPayload", "sslProxy", "udpForward"};
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One URI serves both the created and the opened document; the content resolver shadow maps it
     * to whichever stream a test registers.
     */
    private final Uri file = Uri.parse("content://documents/settings.conf");
    private SharedPreferences prefs;

    @Before
    public void settings() {
        // Robolectric gives each test a fresh application, so the preferences start from exactly
        // these values; commit writes them synchronously, before any activity reads them.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("sshServer", "ssh.example").putString("sshPort", "443").putString("sshUser", "u")
                .putString("sshPass", "p").putInt("tunnelType", 2).putString("proxyRemoto", "proxy.example")
                .putString("proxyRemotoPorta", "8080").putBoolean("usarDefaultPayload", false)
                .putString("proxyPayload", "CONNECT [host]:[port] HTTP/1.0[crlf][crlf]").putString("sslProxy", "sni.example")
                .putBoolean("udpForward", true).commit();
    }

    /**
     * Takes the intent the activity last started for a result, checks that its action is the
     * expected picker action, then delivers RESULT_OK with the shared URI as data, as a user
     * choosing that file would.
     */
    private void answer(Activity activity, String action) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void exportedFileImportsBackTheSameSettings() {
        ConfigExportFileActivity export = Robolectric.setupActivity(ConfigExportFileActivity.class);
        ((CheckBox) export.findViewById(R.id.exportProtect)).setChecked(true);
        ((CheckBox) export.findViewById(R.id.exportBlockRoot)).setChecked(true);
        ((EditText) export.findViewById(R.id.exportMessage)).setText("Hello");
        ((EditText) export.findViewById(R.id.exportExpiryDays)).setText("30");
        // The click only starts the create-document picker; the output stream is registered before
        // the result is delivered because the writing follows the result.
        export.findViewById(R.id.exportButton).performClick();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(file, written);
        answer(export, Intent.ACTION_CREATE_DOCUMENT);
        assertTrue(export.isFinishing());

        // A copy is taken so that the clear below leaves a snapshot to compare against.
        Map<String, Object> before = new HashMap<>(prefs.getAll());
        // Clearing first means any value found later can only have come from the file.
        prefs.edit().clear().commit();
        ConfigImportFileActivity importer = Robolectric.setupActivity(ConfigImportFileActivity.class);
        // The bytes exported above become the content of the same URI for the import.
        shadowOf(app.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(written.toByteArray()));
        answer(importer, Intent.ACTION_OPEN_DOCUMENT);

        assertEquals(app.getString(R.string.settings_imported), ShadowToast.getTextOfLatestToast());
        for (String key : KEYS) {
            // Values are compared with their stored types, so an int tunnelType or boolean
            // udpForward that comes back as a String fails.
            assertEquals(key, before.get(key), prefs.getAll().get(key));
        }
        assertEquals("Hello", prefs.getString("mensagemConfig", ""));
        assertTrue(prefs.getBoolean("blockRoot", false));
        // With 30 expiry days entered in the form, the imported expiry must lie in the future.
        assertTrue(prefs.getLong("validadeConfig", 0) > System.currentTimeMillis());
    }

    /**
     * Writes the current preferences through SettingsFile directly, bypassing the activity; only
     * protect and expiration vary, and the other arguments stay fixed.
     */
    private byte[] export(boolean protect, long expiration) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SettingsFile.writeSettings(out, app, protect, false, false, "", expiration);
        return out.toByteArray();
    }

    /**
     * Passes only when readSettings throws with exactly the given resource's text; fail() throws
     * AssertionError, an Error, so catch (Exception) does not swallow it.
     */
    private void assertImportRefused(byte[] data, int message) {
        try {
            SettingsFile.readSettings(new ByteArrayInputStream(data), app);
            fail();
        } catch (Exception e) {
            assertEquals(app.getString(message), e.getMessage());
        }
    }

    @Test
    public void importRefusesBadExpiredAndNewerFiles() throws IOException {
        assertImportRefused("not a settings file".getBytes(), R.string.error_file_invalid);
        byte[] good = export(false, 0);
        // Flipping one bit of the last byte must also be refused, not just a wrong header.
        good[good.length - 1] ^= 1;
        assertImportRefused(good, R.string.error_file_invalid);

        // Protected, with an expiry one second in the past.
        assertImportRefused(export(true, System.currentTimeMillis() - 1000), R.string.error_settings_expired);

        byte[] current = export(false, 0);
        // Setting the installed versionCode one below SettingsFile.VERSION makes a file from this
        // build count as newer than the app, which must ask for an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = SettingsFile.VERSION - 1;
        assertImportRefused(current, R.string.alert_update_app);
    }

    @Test
    public void protectedExportNeedsTheSshServer() {
        // With an empty SSH port and protection on, the export must show the invalid-settings
        // toast.
        prefs.edit().putString("sshPort", "").commit();
        ConfigExportFileActivity export = Robolectric.setupActivity(ConfigExportFileActivity.class);
        ((CheckBox) export.findViewById(R.id.exportProtect)).setChecked(true);
        export.findViewById(R.id.exportButton).performClick();
        assertEquals(app.getString(R.string.error_file_settings_invalid), ShadowToast.getTextOfLatestToast());
    }
}

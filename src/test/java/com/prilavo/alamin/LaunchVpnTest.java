/*
 * Robolectric tests for LaunchVpn, the activity that checks settings before the tunnel starts.
 * Each test stores a full SSH setup, changes one condition, opens LaunchVpn with ACTION_MAIN and
 * checks whether TunnelService was started. A refusal is recognised by four signs together: a
 * toast, the user-cancelled status in ErrorLogger, the activity finishing and no service start.
 * VPN consent is faked through ShadowVpnService's prepare result, and network state through the
 * ConnectivityManager shadow.
 */
package com.prilavo.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilavo.azvipnet.udp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import unnamed.ErrorLogger;

@RunWith(RobolectricTestRunner.class)
public class LaunchVpnTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void readySettings() {
        // A null prepare result means consent is already granted, so tests skip the consent step
        // unless they set an intent.
        ShadowVpnService.setPrepareResult(null);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("sshServer", "localhost").putString("sshPort", "22").putString("sshUser", "user")
                .putString("sshPass", "secret").commit();
    }

    private LaunchVpn launch() {
        // setup runs create, start, post-create, resume and visible, so checks done in those
        // callbacks have already run when it returns.
        return Robolectric.buildActivity(LaunchVpn.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    private void assertRefused(LaunchVpn activity, int toast) {
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        // Every refusal, whatever its cause, leaves the same status: the one for a cancelled
        // password prompt.
        assertEquals(R.string.state_user_vpn_password_cancelled, ErrorLogger.getStatusText(ErrorLogger.getStatus()));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void allSetStartsTheVpnService() {
        LaunchVpn activity = launch();
        // The service is matched by its class name string, so renaming or moving TunnelService
        // breaks this check.
        assertEquals("unnamed.TunnelService", shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPasswordIsAskedForBeforeTheVpnStarts() {
        // An empty password does not refuse the start. Instead, a prompt is shown and the service
        // is held back until the prompt is answered.
        prefs.edit().putString("sshPass", "").commit();
        LaunchVpn activity = launch();
        assertNull(shadowOf(activity).getNextStartedService());
        assertEquals("USER_VPN_PASSWORD", ErrorLogger.getStatus());

        // The typed text goes into the first child of the dialog's custom frame, where the
        // prompt's EditText is expected. Pressing OK must save it under sshPass and then start the
        // service.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) prompt.findViewById(R.id.custom)).getChildAt(0)).setText("typed");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that work posted by the click runs before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("typed", prefs.getString("sshPass", ""));
        assertEquals("unnamed.TunnelService", shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledConsentLeavesTheVpnOff() {
        // A non-null prepare result means consent is needed, so LaunchVpn must start that intent
        // and wait for its result.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        LaunchVpn activity = launch();
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals("consent", consent.getAction());
        // Cancelling consent sets its own status, different from the refusal status, and starts
        // nothing.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals("USER_VPN_PERMISSION_CANCELLED", ErrorLogger.getStatus());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void networkOffIsRefused() {
        // No active network counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertRefused(launch(), R.string.error_internet_off);
    }

    @Test
    public void httpProxyNeedsHostAndPort() {
        // Type 2 with a proxy host but no port must be refused before any connection is tried.
        prefs.edit().putInt("tunnelType", 2).putString("proxyRemoto", "proxy").commit();
        assertRefused(launch(), R.string.error_proxy_invalid);
    }

    @Test
    public void customPayloadMustNotBeEmpty() {
        // Turning off the default payload with no custom payload stored is refused, even though no
        // tunnel type is stored.
        prefs.edit().putBoolean("usarDefaultPayload", false).commit();
        assertRefused(launch(), R.string.error_empty_payload);
    }

    @Test
    public void missingSshServerOpensTheSshSettings() {
        // Only the port is cleared, yet this gives the empty-settings refusal and opens the SSH
        // settings screen.
        prefs.edit().putString("sshPort", "").commit();
        LaunchVpn activity = launch();
        assertRefused(activity, R.string.error_empty_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("openSSHScreen", settings.getAction());
        // resolveActivity checks that the manifest has an activity for the openSSHScreen action,
        // so the intent would really open a screen.
        assertNotNull(app.getPackageManager().resolveActivity(settings, 0));
    }
}

/*
 * Tests TunnelActivity, which shows the stored tunnel type as radio buttons, a custom payload box
 * and a label. Each test stores tunnelType and usarDefaultPayload before opening the screen. The
 * box shows the inverse of the stored flag: false appears as checked. Only Direct and HTTP proxy
 * add + custom payload to the label. SSL ignores the box, and SlowDNS clears and disables it.
 */
package com.prilavo.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TunnelActivityTest {

    private TunnelActivity open(int tunnelType, boolean defaultPayload) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("tunnelType", tunnelType).putBoolean("usarDefaultPayload", defaultPayload).commit();
        return Robolectric.setupActivity(TunnelActivity.class);
    }

    @Test
    public void showsTheStoredTypeAndSavesTheChoice() {
        TunnelActivity screen = open(2, false);
        assertTrue(screen.httpRadio.isChecked());
        assertTrue(screen.customPayloadCheck.isChecked());
        assertEquals("HTTP proxy + custom payload", screen.tunnelTypeLabel.getText().toString());

        screen.slowDnsRadio.performClick();
        assertFalse(screen.httpRadio.isChecked());
        assertFalse(screen.customPayloadCheck.isEnabled());
        assertEquals("SlowDNS", screen.tunnelTypeLabel.getText().toString());

        // Saving stores type 4 and turns the default payload back on, since SlowDNS left the box
        // cleared, then opens MainActivity.
        screen.saveButton.performClick();
        assertEquals(4, screen.prefs.getInt("tunnelType", 0));
        assertTrue(screen.prefs.getBoolean("usarDefaultPayload", false));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void labelFollowsTheRadiosAndThePayloadBox() {
        TunnelActivity screen = open(1, true);
        assertEquals("Direct", screen.tunnelTypeLabel.getText().toString());
        screen.customPayloadCheck.performClick();
        assertEquals("Direct + custom payload", screen.tunnelTypeLabel.getText().toString());

        screen.sslRadio.performClick();
        // Switching to SSL keeps the box checked from before; only the label ignores it.
        assertTrue(screen.customPayloadCheck.isChecked());
        assertEquals("SSL", screen.tunnelTypeLabel.getText().toString());
        screen.customPayloadCheck.performClick();
        assertEquals("SSL", screen.tunnelTypeLabel.getText().toString());

        screen.httpRadio.performClick();
        assertEquals("HTTP proxy", screen.tunnelTypeLabel.getText().toString());
    }

    @Test
    public void slowDnsClearsTheStoredPayloadBoxOnOpen() {
        TunnelActivity screen = open(4, false);
        assertTrue(screen.slowDnsRadio.isChecked());
        assertFalse(screen.customPayloadCheck.isChecked());
        assertEquals("SlowDNS", screen.tunnelTypeLabel.getText().toString());
    }
}

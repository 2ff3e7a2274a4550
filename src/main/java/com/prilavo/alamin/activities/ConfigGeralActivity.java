/*
 * Shows a preference screen whose content is chosen from the action of the intent that launched
 * it.
 */
package com.prilavo.alamin.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.prilavo.azvipnet.udp.R;

/**
 * Settings screen: the DNS and UDP settings for ACTION_DNS_SETTINGS, the SSH settings otherwise.
 */
public class ConfigGeralActivity extends PreferenceActivity {
    public static final String ACTION_DNS_SETTINGS = "com.prilavo.azvipnet.udp.DNS_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other action, or none, gives the SSH screen. The preference widgets read and write
        // their values in the default shared preferences.
        addPreferencesFromResource(ACTION_DNS_SETTINGS.equals(getIntent().getAction())
                ? R.xml.dns_settings : R.xml.ssh_settings);
    }
}

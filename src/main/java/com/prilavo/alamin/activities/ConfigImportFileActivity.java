/*
 * Opens the system's document picker on first creation, then hands the chosen file to
 * SettingsFile.readSettings. The activity has no layout of its own and closes once the picker
 * returns, whatever the result.
 */
package com.prilavo.alamin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prilavo.azvipnet.udp.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.SettingsFile;

/**
 * Imports a settings file picked with the system's document picker.
 */
public class ConfigImportFileActivity extends BaseActivity {
    private static final int PICK_FILE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is still waiting for the first picker's result, so it must not open
        // a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("*/*");
            startActivityForResult(pick, PICK_FILE);
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == PICK_FILE && result == RESULT_OK && data != null) {
            try (InputStream input = getContentResolver().openInputStream(data.getData())) {
                SettingsFile.readSettings(input, this);
                Toast.makeText(this, R.string.settings_imported, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // The exception's own message is shown.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // This runs on cancel, on failure and on success alike, so the empty activity never stays
        // on screen.
        finish();
    }
}

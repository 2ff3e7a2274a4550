/*
 * Builds a settings export from the options on screen, then saves it to a file the user creates. A
 * click serialises the settings into memory through SettingsFile and opens the system's
 * create-document picker. The bytes wait in the settings field until the picker returns, and only
 * then are written to the chosen document. Any failure before the picker opens shows a toast and
 * leaves the screen open.
 */
package com.prilavo.alamin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.prilavo.azvipnet.udp.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.SettingsFile;

/**
 * Exports the settings: the file's options are chosen here, the settings are encrypted, then
 * written to a file created with the system's document picker.
 */
public class ConfigExportFileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that links the picker's result in onActivityResult to the request made by
     * onClick.
     */
    private static final int CREATE_FILE = 1;

    /**
     * Holds the finished export between onClick and onActivityResult; it stays null until an
     * export has been built in this instance.
     */
    private byte[] settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_settings);
        findViewById(R.id.exportButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String days = ((EditText) findViewById(R.id.exportExpiryDays)).getText().toString();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // An empty field means 0 days. Text that is not a number throws NumberFormatException,
            // which the catch turns into a toast, so the picker never opens.
            int expiryDays = days.isEmpty() ? 0 : Integer.parseInt(days);
            // A value of 0 is passed on as it is. Otherwise the product is computed as a long
            // because DAY_IN_MILLIS is a long. For example, 3 days gives now + 3 × 86,400,000 =
            // now + 259,200,000 ms.
            long expiration = expiryDays == 0 ? 0 : System.currentTimeMillis() + expiryDays * DateUtils.DAY_IN_MILLIS;
            SettingsFile.writeSettings(output, this,
                    ((CheckBox) findViewById(R.id.exportProtect)).isChecked(),
                    ((CheckBox) findViewById(R.id.exportAskLogin)).isChecked(),
                    ((CheckBox) findViewById(R.id.exportBlockRoot)).isChecked(),
                    ((EditText) findViewById(R.id.exportMessage)).getText().toString(),
                    expiration);
        } catch (IOException | NumberFormatException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        settings = output.toByteArray();
        Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        create.addCategory(Intent.CATEGORY_OPENABLE);
        create.setType("application/octet-stream");
        create.putExtra(Intent.EXTRA_TITLE, "settings.conf");
        startActivityForResult(create, CREATE_FILE);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // The settings check skips the write when this instance built no export.
        if (request == CREATE_FILE && result == RESULT_OK && data != null && settings != null) {
            try (OutputStream output = getContentResolver().openOutputStream(data.getData())) {
                output.write(settings);
                Toast.makeText(this, R.string.settings_exported, Toast.LENGTH_SHORT).show();
                // The activity closes only after a successful write; on an error it stays open so
                // the user can try again.
                finish();
            } catch (IOException e) {
                Toast.makeText(this, R.string.error_save_settings, Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Base for dialogs that edit text settings. It builds one EditText for each key, filled with the
 * stored value, and on Save writes every field back in a single editor. Subclasses supply the
 * title, the keys and the matching hints.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilavo.azvipnet.udp.R;

/**
 * A dialog that edits some text settings, one field each, and saves them on OK.
 */
abstract class PreferenceDialog extends DialogFragment {
    private final int title;
    private final String[] keys;
    /**
     * Parallel to keys: hints[i] is the hint for keys[i], so it must be at least as long as keys.
     */
    private final int[] hints;

    PreferenceDialog(int title, String[] keys, int[] hints) {
        this.title = title;
        this.keys = keys;
        this.hints = hints;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PreferenceStore config = new PreferenceStore(getActivity());
        final EditText[] fields = new EditText[keys.length];
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new EditText(getActivity());
            fields[i].setHint(hints[i]);
            // A key that has never been set shows an empty field.
            fields[i].setText(config.getString(keys[i]));
            layout.addView(fields[i]);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor edit = config.getPreferences().edit();
                        for (int i = 0; i < keys.length; i++) {
                            // Values are trimmed before saving, so " 8080 " is stored as "8080".
                            // An empty field is stored as "", not removed.
                            edit.putString(keys[i], fields[i].getText().toString().trim());
                        }
                        // Every field is saved together, even the ones that were not edited.
                        edit.apply();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

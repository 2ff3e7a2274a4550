/*
 * Confirmation dialog that, on OK, closes the activity and the activities below it in its task
 * that share its affinity. Cancel only closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prilavo.azvipnet.udp.R;

/**
 * Asks, then leaves the app.
 */
public class ExitDialog extends DialogFragment {

    /**
     * Used by the system when it recreates the dialog.
     */
    public ExitDialog() {
    }

    public ExitDialog(Activity activity) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_app)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishAffinity finishes this activity and the ones beneath it in the
                        // same task with the same affinity.
                        getActivity().finishAffinity();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

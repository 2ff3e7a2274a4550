/*
 * Computes the SHA-256 of the app's first signing certificate as lowercase hex and compares it
 * with the key given to loadKey. Any failure along the way counts as invalid.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks the licence key against the installed app: the key is valid only when it is the SHA-256
 * digest, in hex, of the app's signing certificate.
 */
public class LicenseChecker {
    private final Context context;
    private String key;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    public void loadKey(String key) {
        this.key = key;
    }

    public boolean isValid() {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // isValid returns false when no key was loaded or when the package reports no
            // signatures.
            if (key == null || signatures == null || signatures.length == 0) {
                return false;
            }
            // Only the first signature is used.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, so the 32-byte digest becomes 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            // The comparison ignores case, so an uppercase key also matches.
            return hex.toString().equalsIgnoreCase(key);
        } catch (Exception e) {
            return false;
        }
    }
}

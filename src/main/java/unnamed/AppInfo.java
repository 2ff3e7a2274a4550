/*
 * Returns the installed app's PackageInfo, or null when the package manager cannot find the app's
 * own package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Information about the installed app.
 */
public final class AppInfo {

    /**
     * @return the app's package info, or <code>null</code> if it cannot be read.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags of 0 ask for the basic package info only, so optional fields such as
            // signatures are not filled in.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

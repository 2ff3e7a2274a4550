/*
 * Does nothing: the constructor takes a Context, ignores it and keeps no state.
 */
package unnamed;

import android.content.Context;

/**
 * The app's theme, which the manifest sets; nothing is changed at run time.
 */
public class ThemeManager {

    public ThemeManager(Context context) {
    }
}

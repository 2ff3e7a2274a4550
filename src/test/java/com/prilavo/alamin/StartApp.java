/*
 * Finds the launcher activity the way the system does, by querying the package manager for
 * ACTION_MAIN with CATEGORY_LAUNCHER inside this package. It builds that activity through
 * Robolectric and prints every visible text view with its text and hint. The printed lines give a
 * plain-text picture of the first screen. The test fails unless a Button labelled Log in appears
 * after the first line.
 */
package com.prilavo.alamin;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as Android would: the launcher activity named in the manifest, opened with
 * ACTION_MAIN, then prints what its screen shows. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first match. If the manifest names no launcher activity, get(0) throws
        // IndexOutOfBoundsException.
        String name = launchers.get(0).activityInfo.name;
        // The same intent, now made explicit with the class name, is passed so the activity
        // receives the action and category a launcher would send.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launch.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();

        StringBuilder screen = new StringBuilder(name + "\n");
        print(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        // Greater than 0 rather than at least 0, because position 0 holds the activity name line.
        assertTrue(screen.toString(), screen.indexOf("Button 'Log in'") > 0);
    }

    private static void print(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children, so hidden parts of
        // the screen do not print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so they print under their own simple class
        // name, for example Button 'Log in'.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(view.getClass().getSimpleName()).append(" '").append(text.getText()).append("'");
            if (text.getHint() != null) {
                out.append(" hint '").append(text.getHint()).append("'");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

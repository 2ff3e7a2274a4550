/*
 * Tests LoginActivity through its usernameE, passwordE, loginBtn and prefs fields. A filled form
 * stores isLogin, opens MainActivity and finishes. A second launch then refills both fields and
 * forwards straight to MainActivity. A form with an empty field shows a toast and stays open with
 * nothing stored.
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginStoresCredentialsAndOpensTheMainScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.usernameE.setText("alice");
        login.passwordE.setText("pw");
        login.loginBtn.performClick();

        assertTrue(login.prefs.getBoolean("isLogin", false));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // A fresh activity in the same test reads the stored login, so nothing is typed again.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("alice", again.usernameE.getText().toString());
        assertEquals("pw", again.passwordE.getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.usernameE.setText("alice");
        login.loginBtn.performClick();

        assertEquals("Please input username/password!", ShadowToast.getTextOfLatestToast());
        // Read through the default preferences, which must still lack isLogin after a refused
        // login.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("isLogin", false));
        assertFalse(login.isFinishing());
    }
}

/*
 * Builds MainActivity without running its onCreate. The controller only constructs the activity.
 * The setup method then assigns its fields and calls its setup methods in the order onCreate would
 * after a passed check, and registers the activity as an ErrorLogger status listener. The After
 * method removes that listener and resets the running flag. The tests drive the start button,
 * ErrorLogger state changes, the stored server config file and the log drawer, and read the
 * results from views and Robolectric shadows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.util.Base64;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.TextView;

import com.prilavo.alamin.MainActivity;
import com.prilavo.azvipnet.udp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The main screen, from behind the licence check: its key is hidden, so onCreate would exit the
 * process there. Each test builds the screen as onCreate does after a passed check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void openBehindTheLicenceCheck() {
        // buildActivity without create leaves onCreate unrun, so every field the screen needs is
        // set by hand below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        main = controller.get();
        main.config = new PreferenceStore(main);
        main.prefs = PreferenceManager.getDefaultSharedPreferences(main);
        main.setContentView(R.layout.activity_main_drawer);
        // Called after setContentView, so the layout is attached to a shown window before the
        // views are set up.
        controller.visible();
        main.handler = new Handler();
        main.initViews();
        main.setupDrawerItems();
        main.setupProtocolSwitches();
        main.setupServerSpinner();
        main.updateStatusView();
        // Registered last, so state changes reach a screen whose views are all set up.
        ErrorLogger.addStatusListener(main);
    }

    @After
    public void stopListening() {
        ErrorLogger.removeStatusListener(main);
        // ErrorLogger is used through static calls, so its running flag would outlive this test;
        // it is reset here.
        ErrorLogger.setRunning(false);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void startButtonLaunchesUntilTheHiddenServerListStopsIt() {
        assertEquals("Start", text(R.id.activity_starterButtonMain));
        // A log entry is added first so the test can show that pressing Start clears the log.
        ErrorLogger.logError(R.string.state_connecting);
        main.startVPNB.performClick();

        assertTrue(ErrorLogger.getLog().isEmpty());
        // Some toast appears, and no activity opens, so the start ends on this screen.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startButtonStopsARunningTunnel() {
        ErrorLogger.setRunning(true);
        main.startVPNB.performClick();
        // With the running flag set, the button stops TunnelService instead of starting anything.
        assertEquals(TunnelService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void statusTextAndButtonFollowTheState() {
        ErrorLogger.setRunning(true);
        ErrorLogger.updateState("CONNECTED", "", R.string.state_connected, StateLevel.LEVEL_CONNECTED);
        // Drains the main looper so any update posted through the handler has run before the views
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Connected", text(R.id.status));
        assertEquals("Stop", text(R.id.activity_starterButtonMain));
        // The server spinner is locked while the tunnel runs.
        assertFalse(main.serverSpin.isEnabled());

        ErrorLogger.setRunning(false);
        ErrorLogger.updateState("DISCONNECTED", "", R.string.state_disconnected, StateLevel.LEVEL_NOTCONNECTED);
        ShadowLooper.idleMainLooper();
        assertEquals("Disconnected", text(R.id.status));
        assertEquals("Start", text(R.id.activity_starterButtonMain));
    }

    @Test
    public void downloadedServerConfigIsDecoded() throws Exception {
        // The file name comes from StringDecoder. The test writes Base64 of a JSON object and
        // expects loadLocalConfig to decode and parse it.
        File file = new File(main.getFilesDir(), StringDecoder.decode(-148224066073690L));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.encode("{\"version\":\"1.2\"}".getBytes(), Base64.DEFAULT));
        }
        assertEquals("1.2", main.loadLocalConfig().getString("version"));
    }

    @Test
    public void corruptServerConfigGivesTheFallbackVersion() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), StringDecoder.decode(-148224066073690L)))) {
            out.write("not a config".getBytes());
        }
        // Content that is not Base64 JSON makes getServerVersion return a fixed fallback from
        // StringDecoder instead of throwing.
        assertEquals(StringDecoder.decode(-151926327882842L), main.getServerVersion());
    }

    @Test
    public void showLogsOpensTheLogDrawerWithTheLog() {
        final int[] drawerState = {-1};
        main.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            // Keeps the drawer's latest state; STATE_SETTLING shows that an opening movement
            // began.
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerState[0] = newState;
            }
        });
        // Cleared so the adapter count covers only the entry added here.
        ErrorLogger.clearLog();
        ErrorLogger.logError(R.string.state_connecting);
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.logAdapter.getItemCount());

        MenuItem showLogs = new RoboMenuItem(R.id.showLogs);
        main.onOptionsItemSelected(showLogs);
        ShadowLooper.idleMainLooper();
        assertEquals(DrawerLayout.STATE_SETTLING, drawerState[0]);
    }
}

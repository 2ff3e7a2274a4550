/*
 * Checks rules of shared helpers outside any screen: ErrorLogger's status listeners and
 * status-text lookup, CrashHandler passing a crash on after logging it, LicenseChecker refusing
 * keys, and ParcelableCompat's creator passing the class loader through. The tests that change a
 * global, the listener list and the default crash handler, put it back before they end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.prilavo.azvipnet.udp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void statusListenerHearsEachChangeUntilRemoved() {
        final List<String> heard = new ArrayList<>();
        ErrorLogger.StatusListener listener = new ErrorLogger.StatusListener() {
            @Override
            public void onServiceStatus(String status, String runningText, int runningCode, StateLevel level, Intent data) {
                heard.add(status + "/" + runningText + "/" + level);
                // Checked inside the callback, so a wrong code fails during updateState itself.
                assertEquals(R.string.state_connecting, runningCode);
            }
        };
        ErrorLogger.addStatusListener(listener);
        ErrorLogger.updateState("CONNECTING", "host", R.string.state_connecting, StateLevel.LEVEL_CONNECTING);
        ErrorLogger.removeStatusListener(listener);
        // Sent after removal, so it must not show up in heard.
        ErrorLogger.updateState("DISCONNECTED", "", R.string.state_disconnected, StateLevel.LEVEL_NOTCONNECTED);

        assertEquals("[CONNECTING/host/LEVEL_CONNECTING]", heard.toString());
        assertEquals(R.string.state_connecting, ErrorLogger.getStatusText("CONNECTING"));
        // A status with no text of its own falls back to the disconnected text.
        assertEquals(R.string.state_disconnected, ErrorLogger.getStatusText("NEVER_REACHED"));
    }

    @Test
    public void crashHandlerLogsThenHandsOn() {
        final List<Throwable> handed = new ArrayList<>();
        // The previous default handler is saved and restored in finally, because the process-wide
        // default would otherwise stay replaced for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed.add(e));
        try {
            ErrorLogger.clearLog();
            RuntimeException crash = new RuntimeException("boom");
            // Created after the fake default is installed, so it reaches the fake whether it reads
            // the default handler at construction or at crash time.
            new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed.get(0));
            assertTrue(ErrorLogger.getLog().get(0).getText(app).contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void licenceRefusesAKeyThatIsNotTheSigningDigest() {
        LicenseChecker licence = new LicenseChecker(app);
        // A new checker with no key loaded is invalid, and loading a key that is not the signing
        // digest keeps it invalid.
        assertFalse(licence.isValid());
        licence.loadKey(StringDecoder.decode(-141970593690714L));
        assertFalse(licence.isValid());
    }

    @Test
    public void parcelCreatorHandsOnTheClassLoader() {
        final List<ClassLoader> loaders = new ArrayList<>();
        Parcelable.Creator<String> creator = ParcelableCompat.createCreator(new ParcelableCompatCreatorCallbacks<String>() {
            @Override
            public String createFromParcel(Parcel in, ClassLoader loader) {
                loaders.add(loader);
                return in.readString();
            }

            @Override
            public String[] newArray(int size) {
                return new String[size];
            }
        });
        Parcel parcel = Parcel.obtain();
        parcel.writeString("server");
        // Rewinds the parcel so reading starts at the written string.
        parcel.setDataPosition(0);
        // Cast to ClassLoaderCreator because only its two-argument createFromParcel passes a
        // loader on to the callbacks.
        assertEquals("server", ((Parcelable.ClassLoaderCreator<String>) creator).createFromParcel(parcel, getClass().getClassLoader()));
        assertSame(getClass().getClassLoader(), loaders.get(0));
        assertEquals(3, creator.newArray(3).length);
    }
}

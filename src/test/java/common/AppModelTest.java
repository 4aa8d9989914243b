/*
 * Launch the App activity under Robolectric and drive its once-a-second network check, its
 * uncaught-exception handler and the error log. setNetwork fakes the active network through the
 * ConnectivityManager shadow. check runs one OnEverySecond and then drains the main looper, so the
 * view changes it posts are applied. log reads the ExceptionsLog.txt file that AppModel.WriteLog
 * appends to.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.webapp.OnlineSMSMessaging.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

// The network watch and the error log that AppModel gives common.App.
@RunWith(RobolectricTestRunner.class)
public class AppModelTest {

    App app;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so the views exist before tests look them up.
        app = Robolectric.buildActivity(App.class).setup().get();
    }

    void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, Wi-Fi type, subtype 0, available and state.
        // isConnected() follows the last one, so IsNetworkAvailable returns the connected flag.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    void check() {
        // Called directly instead of waiting on the watch thread, so each check happens at a known
        // moment.
        app.OnEverySecond();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String log() throws Exception {
        File file = new File(app.getFilesDir(), "ExceptionsLog.txt");
        // A missing file reads as "", so the contains checks fail cleanly instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void networkWatchShowsSplashWhileOfflineAfterTheSplashTime() {
        View splash = app.findViewById(R.id.splashCtrl);
        View lost = app.findViewById(R.id.tv_connectionLost);

        setNetwork(true);
        check();
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Going offline inside the splash time must not yet show the connection-lost label.
        setNetwork(false);
        check();
        assertEquals(View.GONE, lost.getVisibility());

        // Moves the looper clock past the splash time, running the delayed hide, so the next check
        // treats the splash as over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        check();
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, lost.getVisibility());

        setNetwork(true);
        check();
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, lost.getVisibility());
    }

    @Test
    public void networkWatchStopsWhenTheScreenIsDestroyed() throws Exception {
        // Snapshot taken before building a second activity, so only the threads that activity
        // starts are examined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
        List<Thread> watches = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (before.contains(thread)) {
                continue;
            }
            for (StackTraceElement frame : thread.getStackTrace()) {
                // The watch is recognised by a running frame in a nested or anonymous App class,
                // whose names start with "common.App$".
                if (frame.getClassName().startsWith("common.App$")) {
                    watches.add(thread);
                    break;
                }
            }
        }
        assertEquals(1, watches.size());

        controller.destroy();
        // Waits at most three seconds, then requires that destroy has ended the thread.
        watches.get(0).join(3000);
        assertFalse(watches.get(0).isAlive());
    }

    @Test
    public void uncaughtExceptionsAreLoggedWithTheThreadNameAndHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Swaps in a recorder for the handler App passes failures on to, then calls the installed
        // default handler directly instead of crashing a real thread.
        App.previousHandler = (thread, e) -> handedOn.add(e);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(new Thread("worker-7"), new IllegalStateException("first failure"));
        // A null thread must still be logged, with an empty name, which produces the " \n" title
        // checked below.
        handler.uncaughtException(null, new IllegalStateException("second failure"));
        // Reset so later tests do not keep the recorder.
        App.previousHandler = null;
        assertEquals(2, handedOn.size());

        String log = log();
        assertTrue(log.contains(" worker-7\njava.lang.IllegalStateException: first failure\n"));
        // The trace includes this method's frame because the exception was created here.
        assertTrue(log.contains("at common.AppModelTest.uncaughtExceptionsAreLoggedWithTheThreadNameAndHandedOn"));
        assertTrue(log.contains(" \njava.lang.IllegalStateException: second failure\n"));
    }

    @Test
    public void failingButtonLogsItsPlace() throws Exception {
        // Makes startActivity throw ActivityNotFoundException when no activity resolves the
        // intent, so the call button fails and its catch logs under "App::fl_call".
        shadowOf(app.getApplication()).checkActivities(true);
        app.findViewById(R.id.fl_call).performClick();

        assertTrue(log().contains(" App::fl_call\nandroid.content.ActivityNotFoundException"));
    }
}

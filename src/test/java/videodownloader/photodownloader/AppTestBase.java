package videodownloader.photodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Base of the app's tests: a fresh bus for each test, since screens of an earlier test may still
 * be registered on the static one, and a wait that runs the main looper while background work
 * (fetches, downloads) goes on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshBus() {
        VDApp.bus = new Bus(ThreadEnforcer.MAIN);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(10);
        }
    }
}

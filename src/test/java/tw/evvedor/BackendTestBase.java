package tw.evvedor;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import tw.evvedor.model.database.PreferenceDeviceDatabase;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;

/** What every job test sets up: the backend replacement on a free port, and the app's singletons freed for each test. */
public abstract class BackendTestBase {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("backend.host", "http://localhost:" + backend.getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freshApplication() {
        // Each test has a new application; the app's singletons would still hold the last one's.
        SharedPreferencesDatabase.resetInstance();
        PreferenceDeviceDatabase.instance = null;
    }

    /** The last test's screens would still be subscribed on the default bus. */
    protected static void clearEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds or the deadline passes; the backend and devices answer on other threads. */
    protected static void idleUntil(BooleanSupplier condition, long deadlineMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + deadlineMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}

package tw.evvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.backend.BackendServer;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;

/**
 * The start path as the program joins it: splash, login screen, read-me, main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("backend.host", "http://localhost:" + backend.getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void startWithoutAutoLoginOpensLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PKApplication.getRuntimeData().getBackendHost().endsWith(":" + backend.getPort() + "/"));
    }

    @Test
    public void skippingTheReadMeSavesTheFlagAndOpensMain() {
        ReadMeActivity readMe = Robolectric.buildActivity(ReadMeActivity.class).setup().get();
        readMe.findViewById(R.id.skipButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(readMe).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferencesDatabase.getInstance().loadSkipReadme());
    }
}

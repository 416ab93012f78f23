package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.P2PCloudServer;
import tw.evvedor.BackendTestBase;
import standin.device.DeviceRegistry;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;

/** Backend replacement, a logged-in account and the main screen, as StartTest sets them up. */
public abstract class AppSession extends BackendTestBase {
    private static int accounts = 0;
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();
    private static P2PCloudServer cloud;



    @Before
    public void freshEventBusAndDevices() throws Exception {
        clearEventBus();
        DeviceRegistry.clear();
    }

    /** Ends this test's activities so that they leave EventBus before the next test. */
    @After
    public void endActivities() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Starts the P2P cloud replacement for a class whose devices reach it, and points the app at it until the class ends. */
    protected static void startP2PCloud() throws Exception {
        cloud = P2PCloudServer.start(0);
        System.setProperty("p2p.cloud.host", "http://localhost:" + cloud.getPort() + "/");
    }

    @AfterClass
    public static void stopP2PCloud() {
        if (cloud != null) {
            System.clearProperty("p2p.cloud.host");
            cloud.stop();
            cloud = null;
        }
    }

    /** Registers an account through the backend's route, logs in through the login screen and opens the main screen. */
    protected static MainActivity logInAndOpenMain() throws Exception {
        String account = "adder" + (++accounts) + "x" + System.nanoTime() % 100000;
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + backend.getPort() + "/users").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"account\":\"" + account + "\",\"email\":\"" + account + "@example.com\",\"password\":\"secret1\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, connection.getResponseCode());
        org.robolectric.android.controller.ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        started.add(loginController);
        LoginActivity login = loginController.get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        started.add(main);
        return main.get();
    }

    /** Opens a screen the way the app does: a CurrentFragmentSwitchEvent on EventBus. */
    protected static Fragment open(MainActivity main, Fragment fragment) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(fragment));
        shadowOf(Looper.getMainLooper()).idle();
        return page(main);
    }

    protected static Fragment page(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper, at least once, until the condition holds; the backend and devices answer on other threads.
     * The first run lets a click's debounce reset, which would otherwise be dropped with the test's looper and swallow the next test's click.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}

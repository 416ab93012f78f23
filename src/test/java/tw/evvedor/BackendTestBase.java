package tw.evvedor;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.backend.P2PCloudServer;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.devicecontrol.BaseFragmentDevice;
import tw.evvedor.model.database.PreferenceDeviceDatabase;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.billing.WrapperBilling;

/** What every job test sets up: the backend replacement on a free port, and the app's singletons freed for each test. */
public abstract class BackendTestBase {
    protected static BackendServer backend;
    private static P2PCloudServer cloud;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("backend.host", "http://localhost:" + backend.getPort() + "/");
        // The doorbells' cloud, which a device's page or add reaches as it does the backend.
        cloud = P2PCloudServer.start(0);
        System.setProperty("p2p.cloud.host", "http://localhost:" + cloud.getPort() + "/");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        cloud.stop();
    }

    @Before
    public void freshApplication() throws Exception {
        // Each test has a new application; the app's singletons would still hold the last one's.
        SharedPreferencesDatabase.resetInstance();
        PreferenceDeviceDatabase.instance = null;
        // The device pages keep the current page and an unanswered transfer dialog's flag statically; a new process has neither.
        BaseFragmentDevice.clearCurrentDevice();
        BaseFragmentDevice.pendingDialogFlag = false;
        clearEventBus();
        // The store's client is built once; each test's application builds its own.
        Field billing = WrapperBilling.GooglePlayBilling.class.getDeclaredField("billingClient");
        billing.setAccessible(true);
        billing.set(null, null);
        // Granted with the app on a device, as the manifest asks for it; RevenueCat checks it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // A tap shuts ButterKnife's click listeners until the main loop runs the re-enable that the tap posts; a test that
        // ended right after a tap leaves it unrun, since each test's main loop starts empty, and every later tap was dropped.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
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

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 15000);
    }

    /** Calls the backend replacement as the test itself, with the bearer token where one is given; the answer is the connection's. */
    protected static HttpURLConnection request(String method, String path, String token, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + backend.getPort() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** Registers an account through the backend's own route (the sign-up screen is a job of its own) and follows its mail's verification link. */
    protected static void register(String account, String password) throws Exception {
        assertEquals(201, request("POST", "users", null,
                "{\"account\":\"" + account + "\",\"email\":\"" + account + "@example.com\",\"password\":\"" + password + "\"}").getResponseCode());
        assertEquals(200, ((HttpURLConnection) new URL(backend.lastMail(account + "@example.com")).openConnection()).getResponseCode());
    }

    /** Types the account and password on a new login screen and taps log-in; the answer comes later, on the main looper. */
    protected static ActivityController<LoginActivity> typeAndLogIn(String account, String password) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return screen;
    }

    /** Opens a screen the way the app does: a CurrentFragmentSwitchEvent on EventBus. */
    protected static Fragment open(MainActivity main, Fragment fragment) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(fragment));
        shadowOf(Looper.getMainLooper()).idle();
        return page(main);
    }

    /** The phone turns: the system builds the main screen again, with the pages and dialogs it had open; the new screen. */
    protected static MainActivity turn(MainActivity main) {
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).stream()
                .filter(screen -> screen instanceof MainActivity && screen != main).findFirst().get();
    }

    protected static Fragment page(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

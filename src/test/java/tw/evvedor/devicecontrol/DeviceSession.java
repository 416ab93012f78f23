package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.device.DeviceRegistry;
import tw.evvedor.BackendTestBase;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.PtDeviceSelectEvent;

/** A fresh account that owns one device, and the device's page opened as a tile tap opens it. */
public abstract class DeviceSession extends BackendTestBase {
    private static int accounts = 0;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void freshEventBusAndDevices() throws Exception {
        clearEventBus();
        DeviceRegistry.clear();
    }

    /** Ends this test's activities, so that their pages and sessions do not reach the next test. */
    @After
    public void endActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** Registers and logs in a new account, adds the device as its owner and opens the main screen. */
    MainActivity logInWith(PKDevice device) throws Exception {
        logInNewAccount();
        own(device);
        return openMain();
    }

    /** Registers a new account and logs it in through the login screen. */
    void logInNewAccount() throws Exception {
        String account = "cam" + (++accounts) + "x" + System.nanoTime() % 100000;
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + backend.getPort() + "/users").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"account\":\"" + account + "\",\"email\":\"" + account + "@example.com\",\"password\":\"secret1\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, http.getResponseCode());
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class).setup();
        started.add(loginController);
        LoginActivity login = loginController.get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
    }

    /** Adds the device as the account's own, as a finished add-device flow does. */
    static void own(PKDevice device) throws InterruptedException {
        AtomicBoolean added = new AtomicBoolean(false);
        PKApplication.addDevice(device, event -> added.set(true));
        idleUntil(added::get);
    }

    MainActivity openMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        started.add(main);
        return main.get();
    }

    /** Taps the device's tile and returns its control page once it shows. */
    static <T extends Fragment> T openPage(MainActivity main, String uid, Class<T> pageClass) throws InterruptedException {
        EventBus.getDefault().post(new PtDeviceSelectEvent(uid, 1));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentDeviceHome);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        idleUntil(() -> child(home, pageClass) != null);
        return child(home, pageClass);
    }

    static <T extends Fragment> T child(Fragment parent, Class<T> pageClass) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(child) && child.getView() != null) return pageClass.cast(child);
        }
        return null;
    }

    static Fragment current(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}

package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import tw.evvedor.BackendTestBase;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;

/** The backend replacement, an account logged in through the login screen, and the main screen. */
public abstract class AppRun extends BackendTestBase {
    private static int accounts = 0;
    private static ActivityController<MainActivity> main;




    /** The main screen stays subscribed to EventBus until it stops; the next test's would share the events. */
    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Calls the backend replacement as the test itself, with the logged-in user's token once there is one. */
    static int call(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + backend.getPort() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (SharedPreferencesDatabase.getInstance().getWithLoadUserInfo() != null) {
            connection.setRequestProperty("Authorization", "Bearer " + SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().getAccessToken());
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    static MainActivity logInAndOpenMain() throws Exception {
        String account = "buyer" + (++accounts);
        assertEquals(201, call("POST", "users", "{\"account\":\"" + account + "\",\"email\":\"" + account + "@example.com\",\"password\":\"secret1\"}"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Opens a screen the way the app does: a CurrentFragmentSwitchEvent on EventBus. */
    static Fragment open(MainActivity main, Fragment fragment) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(fragment));
        shadowOf(Looper.getMainLooper()).idle();
        return page(main);
    }

    static Fragment page(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}

/*
 * Follows the start path one screen at a time instead of through the whole app: each test builds
 * just the activity it needs with Robolectric and waits with idleUntil, because the backend
 * answers on other threads. The backend lives for the whole class through BackendTestBase, so
 * accounts made in one test remain for the next and every test registers a new name. Logging in
 * through typeAndLogIn stores the user in SharedPreferencesDatabase, which is what the main-screen
 * and auto-login tests depend on.
 */
package tw.evvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.model.wrapper.SharedPreferencesDatabase;

/**
 * The start path as the program joins it: splash, login screen, read-me, main screen with the
 * device list, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTestBase {
    /**
     * Static because the backend outlives each test; the names run user1, user2, and so on.
     */
    private static int accounts = 0;

    /** Registers an account through the backend's own route (the sign-up screen is another job). */
    private static String register(String password) throws Exception {
        String account = "user" + (++accounts);
        register(account, password);
        return account;
    }

    @Test
    public void startWithoutAutoLoginOpensLoginScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash decides where to go once its own work is done, so the test waits for it to
        // finish.
        idleUntil(() -> splash.isFinishing());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The host comes from the system property that BackendTestBase set for this class's
        // backend.
        assertTrue(PKApplication.getRuntimeData().getBackendHost().endsWith(":" + backend.getPort() + "/"));
    }

    @Test
    public void wrongPasswordShowsTheAppsOwnError() throws Exception {
        String account = register("secret1");
        LoginActivity login = typeAndLogIn(account, "wrong").get();
        TextView message = login.findViewById(R.id.message);

        // Waits for any text at all, then checks that it is the app's own wrong_password string.
        idleUntil(() -> message.getText().length() > 0);
        assertEquals(login.getString(R.string.wrong_password), message.getText().toString());
    }

    @Test
    public void firstLoginSavesTheUserAndOpensTheReadMe() throws Exception {
        String account = register("secret1");
        LoginActivity login = typeAndLogIn(account, "secret1").get();

        idleUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        // Starts without a component are skipped until the explicit next screen appears.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(login).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(ReadMeActivity.class.getName(), next.getComponent().getClassName());
        // The successful login stored the user, so the stored account is the one that was typed.
        assertEquals(account, SharedPreferencesDatabase.getInstance().getWithLoadUserInfo().getAccount());
    }

    @Test
    public void mainShowsTheAccountsDeviceListFromTheBackendWithTheBottomBar() throws Exception {
        String account = register("secret1");
        LoginActivity login = typeAndLogIn(account, "secret1").get();
        idleUntil(() -> login.isFinishing());

        // Built only after the login finished, so main finds the saved user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment page = page(main);
        assertTrue(page instanceof FragmentManagerDevices);
        // The bottom bar is a child fragment of the device page, not of the activity.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fragment_bottom_navigation) instanceof FragmentBottomNavigation);

        // The retry text goes once the backend's list is in; the new account has no device yet.
        View retry = main.findViewById(R.id.text_retry);
        // The retry text is hidden once the list has come back; a new account then shows the empty
        // image and a grid with no items.
        idleUntil(() -> retry.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_empty).getVisibility());
        assertEquals(0, ((GridView) main.findViewById(R.id.grid_devices)).getAdapter().getCount());
    }

    @Test
    public void skippingTheReadMeSavesTheFlagAndOpensMain() {
        ReadMeActivity readMe = Robolectric.buildActivity(ReadMeActivity.class).setup().get();
        readMe.findViewById(R.id.skipButton).performClick();
        // The click posts work to the main looper, which must run before the start and the flag
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(readMe).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreferencesDatabase.getInstance().loadSkipReadme());
        assertTrue(readMe.isFinishing());
    }

    @Test
    public void autoLoginStartOnAPhoneOpensMainAndEndsTheSplash() throws Exception {
        String account = register("secret1");
        LoginActivity login = typeAndLogIn(account, "secret1").get();
        idleUntil(() -> login.isFinishing());
        // Set after the login, so the splash built below takes the auto-login path.
        SharedPreferencesDatabase.getInstance().saveAutoLoginFlag(true);
        // Drops the starts queued by the login, so the wait below sees only the splash's own
        // start.
        shadowOf(login).clearNextStartedActivities();

        // Ended, the splash is not left under main, so Back leaves the app instead of starting main again.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the start itself instead of for finishing.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

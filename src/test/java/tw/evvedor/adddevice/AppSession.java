package tw.evvedor.adddevice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tw.evvedor.BackendTestBase;
import standin.device.DeviceRegistry;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;

/** Backend replacement, a logged-in account and the main screen, as StartTest sets them up. */
public abstract class AppSession extends BackendTestBase {
    private static int accounts = 0;
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    @Before
    public void freshDevices() {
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

    /** Registers an account through the backend's route, logs in through the login screen and opens the main screen. */
    protected static MainActivity logInAndOpenMain() throws Exception {
        String account = "adder" + (++accounts) + "x" + System.nanoTime() % 100000;
        register(account, "secret1");
        org.robolectric.android.controller.ActivityController<LoginActivity> loginController = typeAndLogIn(account, "secret1");
        started.add(loginController);
        idleUntil(loginController.get()::isFinishing);
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        started.add(main);
        return main.get();
    }

    /** Taps Add on the main screen; gives its first tab's page, the new-device page. */
    protected static androidx.fragment.app.Fragment openAdd(MainActivity main) throws InterruptedException {
        main.findViewById(tw.evvedor.R.id.add_device_button).performClick();
        idleUntil(() -> page(main) instanceof tw.evvedor.FragmentAddAndFindDeviceHome);
        return page(main).getChildFragmentManager().getFragments().get(0);
    }

    /** Opens Add from the main screen and its find tab, and gives the LAN search page that the tab holds. */
    protected static tw.evvedor.FragmentPkPair openFindTab(MainActivity main) throws InterruptedException {
        openAdd(main);
        ((com.google.android.material.tabs.TabLayout) main.findViewById(tw.evvedor.R.id.tabLayoutAddDevice)).getTabAt(1).select();
        androidx.fragment.app.Fragment findPage = page(main).getChildFragmentManager().getFragments().get(1);
        return (tw.evvedor.FragmentPkPair) findPage.getChildFragmentManager().getFragments().get(0);
    }

    /** Waits for the LAN search page to list the unit and taps its tile, as a user does. */
    protected static void tapLanDevice(androidx.fragment.app.Fragment pair, String uid) throws InterruptedException {
        android.widget.ListView groups = pair.getView().findViewById(tw.evvedor.R.id.list_lan_search_list_view);
        android.view.View[] tile = {null};
        idleUntil(() -> {
            for (int g = 0; groups.getAdapter() != null && g < groups.getAdapter().getCount(); g++) {
                android.widget.GridView grid = groups.getAdapter().getView(g, null, groups).findViewById(tw.evvedor.R.id.item_lan_device_type_group_grid);
                for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                    android.view.View row = grid.getAdapter().getView(i, null, grid);
                    if (uid.equals(((android.widget.TextView) row.findViewById(tw.evvedor.R.id.uid)).getText().toString())) tile[0] = row;
                }
            }
            return tile[0] != null;
        });
        tile[0].performClick();
    }

    /**
     * Runs the main looper, at least once, until the condition holds; the backend and devices answer on other threads.
     * The first run lets a click's debounce reset, which would otherwise be dropped with the test's looper and swallow the next test's click.
     */
    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
        idleUntil(condition, 15000);
    }
}

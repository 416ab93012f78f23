package tw.evvedor.premium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.evvedor.AccountManageAdapter;
import tw.evvedor.BackendTestBase;
import tw.evvedor.FragmentAccountManage;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.DevicePageSession;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.PKUser;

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
        PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        return request(method, path, user == null ? null : user.getAccessToken(), json).getResponseCode();
    }

    static MainActivity logInAndOpenMain() throws Exception {
        String account = "buyer" + (++accounts);
        register(account, "secret1");
        LoginActivity login = typeAndLogIn(account, "secret1").get();
        idleUntil(login::isFinishing);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The device list's first load clears the list when it answers; a gate added before then would drop out.
        idleUntil(() -> page(main.get()) instanceof FragmentManagerDevices && !((FragmentManagerDevices) page(main.get())).loading);
        return main.get();
    }

    /** A gate the user adds as the owner, the way the add-device screens hand it to the app, listed once the backend has it. */
    static PKDevice addGate(String uid, String name) throws Exception {
        backend.recordUnit(uid, "1", "PS19042", "196"); // so the backend can tell its product when the list reloads
        PKDevice gate = new PKDevice("OURANOS", uid, ProductFactory.createPkProduct("PS19042"), uid, "123456", 3, "", name, "0", "0");
        DevicePageSession.own(gate);
        return gate;
    }

    /** Hands the running main screen an intent, as the system does for a screen already on top. */
    static void deliver(Intent intent) {
        main.newIntent(intent);
    }

    /** A list's row as the list builds it, whether or not it fits on the screen. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The last screen the app has started since the last call, if any. */
    static Intent lastStarted() {
        Intent last = null;
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }

    /** Taps the account page's row with this title. */
    static void tapAccountRow(MainActivity main, int titleRes) {
        GridView rows = open(main, new FragmentAccountManage()).getView().findViewById(R.id.account_item_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((AccountManageAdapter.DisplayItem) rows.getAdapter().getItem(i)).getTitleResId() == titleRes) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.mAccountItemBtn).performClick();
                return;
            }
        }
        throw new AssertionError("no such row");
    }
}

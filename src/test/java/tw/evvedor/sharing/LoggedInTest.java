package tw.evvedor.sharing;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tw.evvedor.BackendTestBase;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseProposalInfo;

/** Accounts and gates in the backend replacement, and a user logged in through the app's own screens. */
abstract class LoggedInTest extends BackendTestBase {
    /** The proposal a gate set up on this phone leaves in the local cache, so the list can build its product. */
    private static final String PROPOSAL = "{\"proposalType\":\"PT1\",\"proposalVer\":\"1\",\"uartVer\":\"V3\",\"gateType\":\"swing\","
            + "\"fuctionSet\":[],\"parameterSet\":[],\"parameterExt\":[]}";
    private static int serial = 0;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void tearDown() {
        closeScreens();
    }

    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        screens.clear();
    }

    static String call(String method, String path, String token, String json) throws Exception {
        HttpURLConnection connection = request(method, path, token, json);
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What the backend answers the account, for conditions that wait on it. */
    static String get(String path, String account) {
        try {
            return call("GET", path, token(account), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String register() throws Exception {
        String account = "share" + (++serial);
        register(account, "secret1");
        return account;
    }

    static String token(String account) throws Exception {
        String reply = call("POST", "oauth/token", null, "{\"grant_type\":\"password\",\"username\":\"" + account + "\",\"password\":\"secret1\"}");
        return JsonParser.parseString(reply).getAsJsonObject().get("access_token").getAsString();
    }

    /** A gate the account owns, as the backend keeps it after the app added it; the maker's records let it be shared with one account. */
    static String addGate(String account) throws Exception {
        String uuid = String.format("GATE%016d", ++serial);
        backend.recordUnit(uuid, "1", "PT1", null);
        backend.recordUnitShareQuota(uuid, 1);
        JsonObject device = new JsonObject();
        device.addProperty("uuid", uuid);
        device.addProperty("uuid_type", "1");
        device.addProperty("devies_type", "PT1");
        device.addProperty("display_name", "Gate " + serial);
        call("POST", "devices", token(account), device.toString());
        return uuid;
    }

    /** Logs in on the login screen, then opens the main screen once the account's gates are listed. */
    static MainActivity logIn(String account, String... gates) throws Exception {
        closeScreens();
        ActivityController<LoginActivity> loginScreen = typeAndLogIn(account, "secret1");
        screens.add(loginScreen);
        idleUntil(loginScreen.get()::isFinishing);
        for (String uuid : gates) {
            SharedPreferencesDatabase.getInstance().setResponseProductInfoFromBackend(uuid, new Gson().fromJson(PROPOSAL, ResponseProposalInfo.class));
        }
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(mainScreen);
        MainActivity main = mainScreen.get();
        for (String uuid : gates) {
            idleUntil(() -> PKApplication.findDeviceByUuid(uuid) != null);
        }
        return main;
    }

    /** The proposal of a gate that this phone met before, in the local cache, so the list can build its product. */
    static void cacheProposal(String uuid) {
        SharedPreferencesDatabase.getInstance().setResponseProductInfoFromBackend(uuid, new Gson().fromJson(PROPOSAL, ResponseProposalInfo.class));
    }

    /** A screen that the test built itself, closed with the others after the test. */
    static <T extends Activity> T keep(ActivityController<T> screen) {
        screens.add(screen);
        return screen.get();
    }

    static PKDevice gate(String uuid) {
        return PKApplication.findDeviceByUuid(uuid);
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static View view(MainActivity main, int id) {
        return top(main).requireView().findViewById(id);
    }
}

package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tw.evvedor.DialogDeviceNameEditor;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.FragmentDeviceHome;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.backend.ResponseDeviceList;

/** The device list, opening, removing and renaming a device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends AppSession {
    /** A gate uuid of its own for each test: the backend replacement lives for the whole class, and a gate has one owner. */
    private static String UID;

    @Before
    public void newGateUuid() {
        UID = String.format("DLTESTGATE%010d", System.nanoTime() % 10000000000L);
    }
    /** Adds a gate to the account the way a finished pairing does, and waits for the list to show it. */
    private static GridView withOneGate(MainActivity main) throws Exception {
        idleUntil(() -> main.findViewById(R.id.text_retry).getVisibility() == View.GONE);
        PKDevice gate = new PKDevice("OURANOS", "DLTES...00001", ProductFactory.createPkProduct("PS19042"), UID, "123456", 3, "TW", "Front gate", "0", "0");
        // The maker's record of the gate, which the list rebuild builds its product from: a Wi-Fi opener of the app's garage model code C4.
        backend.recordUnit(UID, "1", "PS19042", "196");
        boolean[] added = {false};
        PKApplication.addDevice(gate, event -> added[0] = true);
        idleUntil(() -> added[0]);
        FragmentManagerDevices list = (FragmentManagerDevices) open(main, FragmentManagerDevices.newInstance());
        GridView grid = main.findViewById(R.id.grid_devices);
        // The page asks for the list as it opens; a user acts once its spinner stops, after that answer has rebuilt the app's list.
        idleUntil(() -> !list.loading && list.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
                && PKApplication.getDevice(UID) != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        return grid;
    }

    /** The backend's own list for this account: uuid to display name. */
    private static Map<String, String> backendList() throws Exception {
        Map<String, String> names = new HashMap<>();
        ResponseDeviceList list = CameraAddTest.backendDevices();
        for (ResponseDeviceList.Device device : list.getAdminDevices()) names.put(device.getUuid(), null);
        for (ResponseDeviceList.DeviceName name : list.getDeviceNames()) names.put(name.getUuid(), name.getDisplayName());
        return names;
    }

    private static View tile(GridView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.getChildAt(0).findViewById(R.id.root);
    }

    @Test
    public void addedGateIsInTheBackendListAndShowsAsATile() throws Exception {
        MainActivity main = logInAndOpenMain();
        withOneGate(main);

        assertTrue(backendList().containsKey(UID));
        // The app's list, rebuilt from that answer, keeps the gate.
        idleUntil(() -> PKApplication.getDevice(UID) != null);
        idleUntil(() -> main.findViewById(R.id.image_empty).getVisibility() == View.GONE);
    }

    /** A new account that already owns the recorded units at the backend logs in through the login screen and opens the main screen. */
    private static MainActivity logInWithGatesAddedAtTheBackend(String... uuids) throws Exception {
        String account = "lister" + System.nanoTime() % 100000;
        register(account, "secret1");
        String token = com.google.gson.JsonParser.parseString(new String(request("POST", "oauth/token", null,
                "{\"username\":\"" + account + "\",\"password\":\"secret1\"}").getInputStream().readAllBytes())).getAsJsonObject().get("access_token").getAsString();
        for (String uuid : uuids) {
            assertEquals(201, request("POST", "devices", token, "{\"uuid\":\"" + uuid + "\",\"display_name\":\"Gate " + uuid + "\"}").getResponseCode());
        }
        LoginActivity login = typeAndLogIn(account, "secret1").get();
        idleUntil(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /** The titles of the tiles right when the list first shows count of them: the main looper runs one task at a time up to then. */
    private static Set<String> titlesAsTheListFirstShows(MainActivity main, int count) throws Exception {
        GridView grid = main.findViewById(R.id.grid_devices);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 15000; (grid.getAdapter() == null || grid.getAdapter().getCount() < count) && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(1);
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            } else {
                looper.runOneTask();
            }
        }
        assertEquals(count, grid.getAdapter().getCount());
        tile(grid);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < count; i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void theAccountsGatesShowRightAfterLogInWithNoError() throws Exception {
        backend.recordUnit(UID, "1", "PS19042", "196");
        backend.recordUnit(UID + "B", "1", "PS19042", "196");
        MainActivity main = logInWithGatesAddedAtTheBackend(UID, UID + "B");

        // Each tile shows the name the account gave its gate at the backend.
        assertEquals(Set.of("Gate " + UID, "Gate " + UID + "B"), titlesAsTheListFirstShows(main, 2));
        // The list's own request after log-in was answered: no "not authorized" or error toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aGateKnownOnlyFromItsModelsProposalGetsATileThatOpensItsPage() throws Exception {
        backend.recordProposal("PT9", "{\"proposalType\":\"PT9\",\"proposalVer\":\"1\",\"appVer\":\"1.2.0\",\"uartVer\":\"V3\",\"gateType\":\"swing\","
                + "\"fuctionSet\":[],\"parameterSet\":[],\"parameterExt\":[]}");
        backend.recordUnit(UID, "1", "PT9", "196");
        MainActivity main = logInWithGatesAddedAtTheBackend(UID);

        assertEquals(Set.of("Gate " + UID), titlesAsTheListFirstShows(main, 1));
        tile(main.findViewById(R.id.grid_devices)).performClick();
        idleUntil(() -> page(main) instanceof FragmentDeviceHome);
    }

    @Test
    public void tappingATileOpensTheDevicePage() throws Exception {
        MainActivity main = logInAndOpenMain();
        tile(withOneGate(main)).performClick();

        idleUntil(() -> page(main) instanceof FragmentDeviceHome);
    }

    @Test
    public void longPressAndOkRemovesTheGate() throws Exception {
        MainActivity main = logInAndOpenMain();
        GridView grid = withOneGate(main);
        tile(grid).performLongClick();
        idleUntil(() -> page(main).getChildFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null && f.getView().findViewById(R.id.bt_negative) != null));
        page(main).getChildFragmentManager().getFragments().stream().filter(f -> f.getView() != null && f.getView().findViewById(R.id.bt_negative) != null)
                .findFirst().get().getView().findViewById(R.id.bt_negative).performClick();

        idleUntil(() -> grid.getAdapter().getCount() == 0);
        assertNull(PKApplication.getDevice(UID));
        // The backend no longer lists it either, so a refresh does not bring it back.
        boolean listed = true;
        for (long end = System.currentTimeMillis() + 10000; listed && System.currentTimeMillis() < end; ) {
            listed = backendList().containsKey(UID);
        }
        assertFalse(listed);
    }

    @Test
    public void renamingSendsTheNewNameToTheBackend() throws Exception {
        MainActivity main = logInAndOpenMain();
        withOneGate(main);
        idleUntil(() -> PKApplication.getDevice(UID) != null);
        DialogDeviceNameEditor editor = DialogDeviceNameEditor.create(main, PKApplication.getDevice(UID), 0);
        editor.show(main.getSupportFragmentManager(), "name");
        idleUntil(() -> editor.getView() != null);
        ((EditText) editor.getView().findViewById(R.id.name_edit_text)).setText("Back gate");
        editor.getView().findViewById(R.id.bt_positive).performClick();

        assertEquals("Back gate", PKApplication.getDevice(UID).getDisplayName());
        // The rename travels on a request of its own: the backend's list has it once that one has landed.
        String name = null;
        for (long end = System.currentTimeMillis() + 10000; !"Back gate".equals(name) && System.currentTimeMillis() < end; ) {
            name = backendList().get(UID);
        }
        assertEquals("Back gate", name);
    }
}

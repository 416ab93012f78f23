/*
 * Drives the app's add-device screens under Robolectric against simulated gate controllers and the
 * test backend, checking when a controller does or does not reach the app's device list. Each test
 * gets a new account and main screen from logInAndOpenMain, then clicks through the pages and
 * waits with idleUntil, because the backend and units answer on other threads. Units go into
 * DeviceRegistry, which AppSession clears before each test. For LAN search tests the backend also
 * gets the unit's record, and sometimes its model's proposal, before the search is refreshed, so
 * the search can resolve the unit's product.
 */
package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentAddAndFindDeviceHome;
import tw.evvedor.FragmentAddNewDeviceHome;
import tw.evvedor.FragmentAddWarrantyCodeAndPin;
import tw.evvedor.FragmentPkPair;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.addDeviceTuya.FragmentAddTuyaMain;
import tw.selvitro.model.connection.IConnection;

/** The add-device home, its find tab's LAN search and adding a found controller with its PIN; a controller that joins Wi-Fi over AirKiss. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends AppSession {
    /** A uid of its own for each test: the app keeps each uid's connection for the whole run. */
    private static String UID;

    @Before
    public void newControllerUid() {
        // The uid is "ADTESTSC1" followed by nanoTime modulo 10^11, zero-padded to 11 digits; for
        // example, nanoTime 123456789012345 gives "ADTESTSC156789012345", so tests in one run do
        // not share a uid.
        UID = String.format("ADTESTSC1%011d", System.nanoTime() % 100000000000L);
    }

    @Test
    public void addHomeShowsTheNewDevicePageWithItsProductButtons() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment home = open(main, new FragmentAddAndFindDeviceHome());

        assertTrue(home instanceof FragmentAddAndFindDeviceHome);
        // The home's first child fragment is the new-device page; the find page sits at index 1,
        // as openFindTab relies on.
        Fragment first = home.getChildFragmentManager().getFragments().get(0);
        assertTrue(first instanceof FragmentAddNewDeviceHome);
        first.getView().findViewById(R.id.iv_gate_opener).performClick();
        android.widget.GridView products = first.getView().findViewById(R.id.gv_device_type);
        // The test passes only if clicking the category fills the product grid; with an empty or
        // missing adapter, idleUntil keeps waiting.
        idleUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
    }

    @Test
    public void theAccessoriesIconListsItsProductsAndTheTuyaCameraOpensItsAddPage() throws Exception {
        MainActivity main = logInAndOpenMain();
        View add = open(main, new FragmentAddAndFindDeviceHome()).getChildFragmentManager().getFragments().get(0).getView();
        add.findViewById(R.id.iv_accessories).performClick();
        android.widget.GridView products = add.findViewById(R.id.gv_device_type);
        // The accessories category must list exactly four products before the third one (index 2)
        // is clicked.
        idleUntil(() -> products.getAdapter().getCount() == 4);

        // The third accessory is the Tuya camera (product type 11).
        products.getAdapter().getView(2, null, products).performClick();
        idleUntil(() -> page(main) instanceof FragmentAddTuyaMain);
    }

    /** Enters the PIN and presses Next; an unconnected screen starts its session and asks for Next again, as a user does. */
    private static Fragment enterPin(MainActivity main, String pin) throws Exception {
        // The PIN page is opened directly with the uid and "SC1", the same name the registered
        // simulated unit carries.
        FragmentAddWarrantyCodeAndPin add = (FragmentAddWarrantyCodeAndPin) open(main, FragmentAddWarrantyCodeAndPin.newInstance(UID, "SC1"));
        ((EditText) add.getView().findViewById(R.id.et_old_pin)).setText(pin);
        add.getView().findViewById(R.id.btnNext).performClick();
        // A null pendingPin means the first Next did not take the PIN and started a connection
        // instead, so the PIN has to be sent a second time.
        if (add.pendingPin == null) {
            // Either status ends the connecting phase; waiting for only one would hang the
            // wrong-PIN test or the right-PIN test.
            idleUntil(() -> add.connection.getStatus() == IConnection.STATE_CONNECTED || add.connection.getStatus() == IConnection.STATE_WRONG_PASSWORD);
            // A user's pause: the first session's own closing events arrive before the PIN goes in.
            long settled = System.currentTimeMillis() + 1500;
            idleUntil(() -> System.currentTimeMillis() > settled);
            // This second Next sends the PIN over the session that is now open.
            add.getView().findViewById(R.id.btnNext).performClick();
        }
        return add;
    }

    @Test
    public void foundControllerWithItsPinEndsInTheDeviceList() throws Exception {
        // The unit's PIN matches the one typed below, so the add should succeed.
        DeviceRegistry.register(new SimulatedGateController(UID, "SC1", "123456"));
        MainActivity main = logInAndOpenMain();
        enterPin(main, "123456");

        idleUntil(() -> PKApplication.getDevice(UID) != null);
        // After adding, the unit still reports 123456 as its PIN.
        assertEquals("123456", DeviceRegistry.find(UID).getPin());
    }

    @Test
    public void findTabSearchesAgainFromItsMenuAndAControllerTappedThereIsAddedWithItsPin() throws Exception {
        MainActivity main = logInAndOpenMain();
        FragmentPkPair find = openFindTab(main);
        assertTrue(find.getView().isShown());
        // The first search must finish first, so that the refresh below has to start a new search.
        idleUntil(() -> !find.isSearching);

        // A unit that the LAN search names OURANOS; its device info tells its product: base, model code with suffix, firmware.
        SimulatedGateController unit = new SimulatedGateController(UID, "OURANOS", "123456");
        unit.registers.put("DEVINFO", "PS19042,PS19042A,3.0");
        DeviceRegistry.register(unit);
        // The maker's record of the unit, which the LAN search asks the backend for.
        backend.recordUnit(UID, "1", "PS19042", "196");
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The refresh item is clicked only once it exists and is visible in the toolbar menu.
        idleUntil(() -> menu.findItem(R.id.menu_item_refresh) != null && menu.findItem(R.id.menu_item_refresh).isVisible());
        menu.performIdentifierAction(R.id.menu_item_refresh, 0);
        // isSearching is true right after the menu action, so the refresh starts the search
        // without waiting for the looper.
        assertTrue(find.isSearching);

        // tapLanDevice goes through every group and grid tile until one shows this uid, then
        // clicks it.
        tapLanDevice(find, UID);
        idleUntil(() -> page(main) instanceof FragmentAddWarrantyCodeAndPin);
        FragmentAddWarrantyCodeAndPin add = (FragmentAddWarrantyCodeAndPin) page(main);
        ((EditText) add.getView().findViewById(R.id.et_old_pin)).setText("123456");
        // Here a single Next is pressed, and the test expects the device to be added.
        add.getView().findViewById(R.id.btnNext).performClick();

        idleUntil(() -> PKApplication.getDevice(UID) != null);
    }

    /** The phone on the home network: Add, a gate opener, then the Wi-Fi choice of its set-up dialog, which opens the Wi-Fi form. */
    private static FragmentPkPair openAirKissForm() throws Exception {
        CameraAddTest.onPhonesWifi("HomeNet");
        Context app = RuntimeEnvironment.getApplication();
        // Connectivity reports Wi-Fi as connected and the passive location provider as enabled;
        // both are set before the main screen opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        MainActivity main = logInAndOpenMain();

        Fragment add = openAdd(main);
        android.widget.GridView products = add.getView().findViewById(R.id.gv_device_type);
        // The first tile of the new-device grid is the gate opener that opens the set-up dialog.
        products.getAdapter().getView(0, null, products).performClick();
        idleUntil(() -> add.getChildFragmentManager().findFragmentByTag("DialogMessage") != null);
        ((androidx.fragment.app.DialogFragment) add.getChildFragmentManager().findFragmentByTag("DialogMessage")).getDialog().findViewById(R.id.tvChow).performClick();
        idleUntil(() -> page(main) instanceof FragmentPkPair);
        FragmentPkPair pair = (FragmentPkPair) page(main);
        // The SSID field is pre-filled with the network name passed to onPhonesWifi above.
        assertEquals("HomeNet", ((EditText) pair.getView().findViewById(R.id.EditText_Ssid)).getText().toString());
        ((EditText) pair.getView().findViewById(R.id.EditText_Password)).setText("homepass1");
        return pair;
    }

    @Test
    public void controllerWaitingForWifiJoinsItOverAirKissAndIsListed() throws Exception {
        SimulatedGateController controller = new SimulatedGateController(UID, "OURANOS", "123456");
        // The controller is put into its waiting state before the form is opened and Connect is
        // pressed.
        controller.awaitAirKiss(10000);
        FragmentPkPair pair = openAirKissForm();
        pair.getView().findViewById(R.id.Button_Connect).performClick();

        // The controller joins the home network and answers; the page then finds it there by itself.
        tapLanDevice(pair, UID);
        // The simulated controller stores the SSID and password it received, so the form's values
        // are checked end to end.
        assertEquals("HomeNet", controller.wifiSsid);
        assertEquals("homepass1", controller.wifiPassword);
    }

    @Test
    public void phoneThatLeftTheFormsNetworkIsTurnedBackAndSendsNothing() throws Exception {
        SimulatedGateController controller = new SimulatedGateController(UID, "OURANOS", "123456");
        controller.awaitAirKiss(10000);
        FragmentPkPair pair = openAirKissForm();
        // The phone moves to another network after the form was filled in for HomeNet.
        CameraAddTest.onPhonesWifi("OtherNet");
        pair.getView().findViewById(R.id.Button_Connect).performClick();
        // A single idle lets the toast and any task start take place before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("S_NetworkUnavailable", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No pairing task was created, so nothing was sent.
        assertNull(pair.pairIpcTask);
        // The controller received no SSID.
        assertEquals("", controller.wifiSsid);
    }

    @Test
    public void wrongPinIsRefusedAndAddsNothing() throws Exception {
        DeviceRegistry.register(new SimulatedGateController(UID, "SC1", "123456"));
        MainActivity main = logInAndOpenMain();
        // 999999 differs from the unit's 123456.
        Fragment add = enterPin(main, "999999");

        TextView status = add.getView().findViewById(R.id.tv_status);
        // The status line gets text once the refusal is handled; only after that is the device
        // list checked.
        idleUntil(() -> status.getText().length() > 0);
        assertNull(PKApplication.getDevice(UID));
        assertNotNull(status.getText());
    }

    @Test
    public void aControllerKnownOnlyFromItsModelsProposalWithAThreePartFirmwareVersionIsAddedWithItsPin() throws Exception {
        MainActivity main = logInAndOpenMain();
        FragmentPkPair find = openFindTab(main);
        idleUntil(() -> !find.isSearching);

        // Its model code names no product of the app, so the product comes from the model's proposal, whose firmware is "V3.1.2".
        SimulatedGateController unit = new SimulatedGateController(UID, "OURANOS", "123456");
        // The device info's model code is PT9, which matches no product of the app.
        unit.registers.put("DEVINFO", "PT9,PT9A,3.0");
        DeviceRegistry.register(unit);
        backend.recordUnit(UID, "1", "PT9", "196");
        // The proposal is stored under the same model code the unit reports; its uartVer has three
        // parts, unlike the two-part "3.0" in the device info.
        backend.recordProposal("PT9", "{\"proposalType\":\"PT9\",\"proposalVer\":\"1\",\"appVer\":\"1.2.0\",\"uartVer\":\"V3.1.2\",\"gateType\":\"swing\","
                + "\"fuctionSet\":[],\"parameterSet\":[],\"parameterExt\":[]}");
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        idleUntil(() -> menu.findItem(R.id.menu_item_refresh) != null && menu.findItem(R.id.menu_item_refresh).isVisible());
        menu.performIdentifierAction(R.id.menu_item_refresh, 0);

        tapLanDevice(find, UID);
        idleUntil(() -> page(main) instanceof FragmentAddWarrantyCodeAndPin);
        Fragment add = page(main);
        ((EditText) add.getView().findViewById(R.id.et_old_pin)).setText("123456");
        add.getView().findViewById(R.id.btnNext).performClick();

        // The add succeeds even though the product is taken from the proposal.
        idleUntil(() -> PKApplication.getDevice(UID) != null);
    }
}

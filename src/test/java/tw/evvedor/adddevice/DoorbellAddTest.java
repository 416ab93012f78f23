package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Collections;

import standin.device.DeviceRegistry;
import standin.device.SimulatedDoorbell;
import tw.evvedor.DialogMessageWithImage;
import tw.evvedor.FragmentAddAndFindDeviceHome;
import tw.evvedor.FragmentAddNewDoorbellPin;
import tw.evvedor.FragmentAddNewDoorbellPinWiredNetwork;
import tw.evvedor.FragmentAddNewDoorbellWifi;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.action.data.DeviceId;

/** Adding a doorbell through its own Wi-Fi (PIN, then the home Wi-Fi), and the phone that is not on it; a doorbell found by the LAN search on the wired network, its first PIN; then the account's list. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellAddTest extends AppSession {
    /** Each test is a new run of the app: the doorbell library's login and P2P link, kept in its statics, start anew. */
    @Before
    public void freshDoorbellLogin() {
        GWellDoorBellLib.resetSession();
        GWellDoorBellLib.releaseControl();
    }

    @Test
    public void wiredDoorbellGetsItsFirstPinAndEndsInTheDeviceList() throws Exception {
        SimulatedDoorbell doorbell = new SimulatedDoorbell("2345678", null);
        DeviceRegistry.register(doorbell);
        String uid = GWellDoorBellConnection.convertToUID(new DeviceId("2345678"));
        // The maker's record of the unit: a doorbell of the TCB1 product code C2.
        backend.recordUnit(uid, "3", "TCB1", "194");
        doorbell.plugIntoLan(2000);
        MainActivity main = logInAndOpenMain();

        // Add, find tab: the doorbell answers the search and its tile leads to its first PIN.
        tapLanDevice(openFindTab(main), uid);
        idleUntil(() -> page(main) instanceof FragmentAddNewDoorbellPinWiredNetwork);
        Fragment add = page(main);
        ((EditText) add.getView().findViewById(R.id.et_new_pin)).setText("135790");
        ((EditText) add.getView().findViewById(R.id.et_confirm_pin)).setText("135790");
        add.getView().findViewById(R.id.btnNext).performClick();

        idleUntil(() -> PKApplication.getDevice(uid) != null && page(main) instanceof FragmentManagerDevices);
        assertNotEquals(SimulatedDoorbell.INITIAL_PASSWORD, doorbell.password);
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uid));
    }

    @Test
    public void doorbellOnItsOwnWifiJoinsTheHomeWifiAndEndsInTheDeviceList() throws Exception {
        SimulatedDoorbell doorbell = new SimulatedDoorbell("3456789", null);
        DeviceRegistry.register(doorbell);
        String uid = GWellDoorBellConnection.convertToUID(new DeviceId("3456789"));
        backend.recordUnit(uid, "3", "TCB1", "194");
        // The phone is on the doorbell's own access point and sees the home network.
        CameraAddTest.onPhonesWifi("GW_AP_3456789");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        MainActivity main = logInAndOpenMain();

        // The hub's third product is the doorbell on its own Wi-Fi.
        CameraAddTest.tapHubProduct(main, 2);
        idleUntil(() -> page(main) instanceof FragmentAddNewDoorbellPin);
        Fragment pin = page(main);
        ((EditText) pin.getView().findViewById(R.id.et_new_pin)).setText("246810");
        ((EditText) pin.getView().findViewById(R.id.et_confirm_pin)).setText("246810");
        pin.getView().findViewById(R.id.btnNext).performClick();
        idleUntil(() -> page(main) instanceof FragmentAddNewDoorbellWifi);
        FragmentAddNewDoorbellWifi wifi = (FragmentAddNewDoorbellWifi) page(main);
        Spinner ssids = wifi.getView().findViewById(R.id.ssid_spinner);
        idleUntil(() -> ssids.getAdapter() != null && ssids.getAdapter().getCount() == 2);
        ssids.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wifi.getView().findViewById(R.id.password_input)).setText("homepass1");
        wifi.getView().findViewById(R.id.submit_button).performClick();
        // The doorbell joins the home network and leaves its own; the phone goes back to the home network.
        idleUntil(() -> "HomeNet".equals(doorbell.wifiSsid));
        CameraAddTest.onPhonesWifi("HomeNet");

        CameraAddTest.idleLongUntil(() -> PKApplication.getDevice(uid) != null && page(main) instanceof FragmentManagerDevices);
        assertEquals("HomeNet", doorbell.wifiSsid);
        assertEquals("homepass1", doorbell.wifiPassword);
        assertEquals("tu246810tk", doorbell.password);
        assertEquals(1, doorbell.alarmReceivers.size());
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uid));
    }

    @Test
    public void phoneOffTheDoorbellsWifiIsShownHowToJoinItAndGetsNoPinPage() throws Exception {
        DeviceRegistry.register(new SimulatedDoorbell("4567890", null));
        CameraAddTest.onPhonesWifi("HomeNet");
        MainActivity main = logInAndOpenMain();

        Fragment home = CameraAddTest.tapHubProduct(main, 2);
        idleUntil(() -> home.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogMessageWithImage));
        assertTrue(page(main) instanceof FragmentAddAndFindDeviceHome);
    }

    @Test
    public void doorbellThatDoesNotTakeTheHomeWifiEndsInTheRetryDialog() throws Exception {
        // The phone is on the access point of a doorbell that no longer answers: the pairing library reports a failure.
        CameraAddTest.onPhonesWifi("GW_AP_5678901");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
        MainActivity main = logInAndOpenMain();

        CameraAddTest.tapHubProduct(main, 2);
        idleUntil(() -> page(main) instanceof FragmentAddNewDoorbellPin);
        Fragment pin = page(main);
        ((EditText) pin.getView().findViewById(R.id.et_new_pin)).setText("246810");
        ((EditText) pin.getView().findViewById(R.id.et_confirm_pin)).setText("246810");
        pin.getView().findViewById(R.id.btnNext).performClick();
        idleUntil(() -> page(main) instanceof FragmentAddNewDoorbellWifi);
        FragmentAddNewDoorbellWifi wifi = (FragmentAddNewDoorbellWifi) page(main);
        Spinner ssids = wifi.getView().findViewById(R.id.ssid_spinner);
        idleUntil(() -> ssids.getAdapter() != null && ssids.getAdapter().getCount() == 2);
        ssids.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wifi.getView().findViewById(R.id.password_input)).setText("homepass1");
        long submitted = SystemClock.uptimeMillis();
        wifi.getView().findViewById(R.id.submit_button).performClick();

        // The pairing ends as failed, and the user is offered to try again before the counting dialog runs out.
        idleUntil(() -> wifi.retryDialog != null && wifi.retryDialog.isAdded());
        assertTrue(SystemClock.uptimeMillis() - submitted < 31_000);
    }
}

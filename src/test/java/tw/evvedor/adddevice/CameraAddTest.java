package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.device.DeviceRegistry;
import standin.device.SimulatedCamera;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentAddNewIPCamPin;
import tw.evvedor.FragmentAddNewIPCamWifi;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseDeviceList;

/** Adding an IP camera on its own Wi-Fi (found there, PIN, then the home Wi-Fi), and the empty Wi-Fi name it refuses. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddTest extends AppSession {
    private String uid;
    private SimulatedCamera camera;

    /** A camera, known to the maker's records, that offers its own access point, named after the start of its UID; a gate controller is on the home network. */
    @Before
    public void newCamera() {
        uid = String.format("CAMTESTSC1%010d", System.nanoTime() % 10000000000L);
        camera = new SimulatedCamera(uid, "SC1", "123456");
        camera.accessPoints.put("HomeNet", "WPA2PSK");
        camera.ownAccessPoint = "ChowCam_" + uid.substring(0, 12);
        DeviceRegistry.register(camera);
        DeviceRegistry.register(new SimulatedGateController("GATEONHOMENET0000001", "SC1", "123456"));
        backend.recordUnit(uid, "2", "SC1", "251");
    }

    static void onPhonesWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Add, the hub products, then the given one of them. */
    static Fragment tapHubProduct(MainActivity main, int index) throws Exception {
        Fragment home = openAdd(main);
        home.getView().findViewById(R.id.iv_chow_hub).performClick();
        GridView products = home.getView().findViewById(R.id.gv_device_type);
        products.getAdapter().getView(index, null, products).performClick();
        return home;
    }

    /** With the phone on the camera's access point: the hub's IP camera (its second product), the camera found there, its PIN, then its Wi-Fi page with the networks the camera sees. */
    private FragmentAddNewIPCamWifi openWifiPage() throws Exception {
        onPhonesWifi(camera.ownAccessPoint);
        MainActivity main = logInAndOpenMain();
        tapHubProduct(main, 1);
        idleLongUntil(() -> page(main) instanceof FragmentAddNewIPCamPin);
        assertEquals(uid, page(main).getArguments().getString("Uid"));
        FragmentAddNewIPCamPin pin = (FragmentAddNewIPCamPin) page(main);
        ((EditText) pin.getView().findViewById(R.id.et_old_pin)).setText("123456");
        pin.getView().findViewById(R.id.btnNext).performClick();
        idleUntil(() -> page(main) instanceof FragmentAddNewIPCamWifi);
        FragmentAddNewIPCamWifi wifi = (FragmentAddNewIPCamWifi) page(main);
        Spinner ssids = wifi.getView().findViewById(R.id.ssid_spinner);
        idleUntil(() -> ssids.getAdapter() != null && ssids.getAdapter().getCount() == 2);
        return wifi;
    }

    /**
     * The account's devices in the backend, through the app's own request; in the form without the list rebuild that
     * requestDeviceList starts, which takes the entries it matches out of this same answer on a thread of its own.
     */
    static ResponseDeviceList backendDevices() throws Exception {
        ResponseDeviceList[] answer = {null};
        BackendRestCmdModel.enqueueCmdDeviceList(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(),
                event -> answer[0] = (ResponseDeviceList) event.getResponse().body());
        idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** The uuids of the account's own devices in the backend. */
    static Set<String> backendDeviceUuids() throws Exception {
        Set<String> uuids = new HashSet<>();
        for (ResponseDeviceList.Device device : backendDevices().getAdminDevices()) {
            uuids.add(device.getUuid());
        }
        return uuids;
    }

    /** Like idleUntil, with a longer deadline, for flows that wait out a device's own countdown (a minute of the app's clock). */
    static void idleLongUntil(BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, 60000);
    }

    @Test
    public void cameraOnItsOwnWifiJoinsTheHomeWifiAndEndsInTheDeviceList() throws Exception {
        FragmentAddNewIPCamWifi wifi = openWifiPage();
        MainActivity main = (MainActivity) wifi.getActivity();
        Spinner ssids = wifi.getView().findViewById(R.id.ssid_spinner);
        ssids.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wifi.getView().findViewById(R.id.password_input)).setText("homepass1");
        wifi.getView().findViewById(R.id.submit_button).performClick();

        // The camera joins the home network and leaves its own; the phone goes back to the home network.
        idleUntil(() -> "HomeNet".equals(camera.wifiSsid));
        assertEquals("homepass1", camera.wifiPassword);
        camera.ownAccessPoint = null;
        onPhonesWifi("HomeNet");
        idleLongUntil(() -> PKApplication.getDevice(uid) != null && !(page(main) instanceof FragmentAddNewIPCamWifi));
        assertTrue(backendDeviceUuids().contains(uid));
    }

    @Test
    public void emptyWifiNameIsRefusedAndNothingReachesTheCamera() throws Exception {
        FragmentAddNewIPCamWifi wifi = openWifiPage();

        Spinner ssids = wifi.getView().findViewById(R.id.ssid_spinner);
        ssids.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        wifi.getView().findViewById(R.id.submit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please input wifi ssid.", ShadowToast.getTextOfLatestToast());
        assertEquals("", camera.wifiSsid);
        assertNull(wifi.countingDialog);
    }
}

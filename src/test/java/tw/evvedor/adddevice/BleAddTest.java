/*
 * A Robolectric test walks an opener through BLE pairing, from scan through new PIN and home Wi-Fi
 * to the account's device list. Before each test, the static Bluetooth client is cleared so that
 * the next one is built against this test's shadow adapter. inRange makes a shadow remote device
 * whose GATT connection is served by the simulated device. The test fakes a discovery result,
 * drives each page through its views and checks the simulated controller, the app and the backend.
 */
package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;

import standin.device.DeviceRegistry;
import standin.device.SimulatedBleGateDevice;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentBluetoothDevSetupPin;
import tw.evvedor.FragmentBluetoothDevSetupScan;
import tw.evvedor.FragmentBluetoothDevSetupWifi;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.selvitro.model.bluetooth.BluetoothClientManager;

/** Adding a classic opener (APHCAM) over BLE: scan, new PIN, home Wi-Fi, then the account's list. */
@RunWith(RobolectricTestRunner.class)
public class BleAddTest extends AppSession {
    /** The app keeps one Bluetooth client for its process, bound to the adapter of the test that made it. */
    @Before
    public void freshBluetoothClient() throws Exception {
        // Clearing the static field through reflection makes the next client lookup build a new
        // one, instead of reusing a client that holds an earlier test's adapter.
        Field client = BluetoothClientManager.class.getDeclaredField("mBluetoothClientManager");
        client.setAccessible(true);
        client.set(null, null);
    }

    /** A device in BLE range whose GATT connections reach the simulated device. */
    static BluetoothDevice inRange(String address, SimulatedBleGateDevice simulated) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(simulated.name);
        // The interceptor runs when the app opens a GATT connection to this device.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            // Each service of the simulated device is made discoverable, and notifications are
            // allowed on each of its characteristics, so the app's discovery and subscriptions
            // find them.
            for (BluetoothGattService service : simulated.getServices()) {
                shadowGatt.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    shadowGatt.allowCharacteristicNotification(characteristic);
                }
            }
            // The callback returned by connect replaces the app's, so the shadow's GATT events
            // pass through the simulated device.
            shadowGatt.setGattCallback(simulated.connect(gatt, shadowGatt.getGattCallback()));
        });
        return device;
    }

    @Test
    public void openerFoundOverBleGetsItsPinAndWifiAndEndsInTheDeviceList() throws Exception {
        // nanoTime modulo 10^10 is zero-padded to ten digits; for example, 123456789012345 gives
        // BLETESTAPH6789012345. This is a 20-character UID that differs from run to run.
        String uid = String.format("BLETESTAPH%010d", System.nanoTime() % 10000000000L);
        SimulatedGateController network = new SimulatedGateController(uid, "APHCAM", "000000");
        network.accessPoints.put("HomeNet", "WPA2PSK");
        network.registers.put("DEVINFO", "VD575,E3,1.5");
        DeviceRegistry.register(network);
        backend.recordUnit(uid, "APHCAM", "APHCAM", "126"); // so the backend can tell its product when the list reloads
        SimulatedBleGateDevice ble = new SimulatedBleGateDevice("APHCAM-AABB", "123456", true, network);
        BluetoothDevice device = inRange("00:11:22:33:AA:BB", ble);
        // The runtime Bluetooth and location permissions are granted before the main screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = logInAndOpenMain();

        Fragment scan = open(main, new FragmentBluetoothDevSetupScan());
        // These broadcasts mimic the system's discovery: one found device with a name and signal
        // strength, then the end of the scan.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, ble.name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        GridView found = scan.getView().findViewById(R.id.lan_device_list);
        // The grid must hold exactly the one found device before its tile at position 0 is
        // clicked.
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);

        idleUntil(() -> page(main) instanceof FragmentBluetoothDevSetupPin);
        Fragment pin = page(main);
        ((EditText) pin.getView().findViewById(R.id.et_new_pin)).setText("246810");
        ((EditText) pin.getView().findViewById(R.id.et_confirm_pin)).setText("246810");
        // clickable_view serves as the PIN page's submit.
        pin.getView().findViewById(R.id.clickable_view).performClick();

        idleUntil(() -> page(main) instanceof FragmentBluetoothDevSetupWifi);
        // The new PIN is sent framed as "tu" + PIN + "tk", so 246810 arrives as tu246810tk.
        assertEquals("tu246810tk", ble.getCameraPassword());
        Fragment wifi = page(main);
        Spinner ssids = wifi.getView().findViewById(R.id.sp_wifi_select);
        // The spinner needs both entries loaded. Index 0 is the HomeNet network the controller
        // offers, as the later SSID check confirms.
        idleUntil(() -> ssids.getAdapter() != null && ssids.getAdapter().getCount() == 2);
        ssids.setSelection(0);
        // Idling lets the selection listener run before the password is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wifi.getView().findViewById(R.id.et_password)).setText("homepass1");
        wifi.getView().findViewById(R.id.wifi_spinner_click_view).performClick();

        // The flow is done once the app holds the device and has left the Wi-Fi page.
        CameraAddTest.idleLongUntil(() -> PKApplication.getDevice(uid) != null && !(page(main) instanceof FragmentBluetoothDevSetupWifi));
        assertEquals("HomeNet", network.wifiSsid);
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uid));
    }
}

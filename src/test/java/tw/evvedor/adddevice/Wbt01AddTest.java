package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.aws.IotBroker;
import standin.device.DeviceRegistry;
import standin.device.SimulatedBleGateDevice;
import standin.device.SimulatedGateController;
import tw.evvedor.DialogDeviceNameEditor;
import tw.evvedor.FragmentAddWBTDeviceQRcodePage;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.FragmentWifiSetting;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.DevicePageSession;
import tw.evvedor.devicecontrol.FragmentDeviceGate;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.wbt01.FragmentBluetoothWBT01SetupScan;
import tw.evvedor.wbt01.FragmentBluetoothWBTSetupPin;
import tw.evvedor.wbt01.FragmentBluetoothWBTSetupWifi;
import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.viewmodel.BluetoothViewModel;

/** Adding a WBT01 controller over BLE, from the scan list or from its QR code; the added unit controlled over the cloud. */
@RunWith(RobolectricTestRunner.class)
public class Wbt01AddTest extends AppSession {
    private static final String ADDRESS = "00:07:80:16:C6:E7";
    private String uid;
    private SimulatedGateController network;
    private SimulatedBleGateDevice ble;
    private static IotBroker broker;

    /** The cloud that a unit on Wi-Fi is reached over (the test JVM trusts its authority); the app's links to it end with each test. */
    @BeforeClass
    public static void startIotBroker() throws Exception {
        broker = IotBroker.start();
    }

    @AfterClass
    public static void stopIotBroker() {
        broker.stop();
    }

    @After
    public void endCloudLinks() {
        AWSIotEndpoint.clearAll();
    }

    /** The app keeps one Bluetooth client for its process; a unit the maker recorded, in BLE range with its user PIN 246810. */
    @Before
    public void wbt01InRange() throws Exception {
        Field client = BluetoothClientManager.class.getDeclaredField("mBluetoothClientManager");
        client.setAccessible(true);
        client.set(null, null);
        uid = String.format("WBTTEST%013d", System.nanoTime() % 10000000000000L);
        backend.recordUnit(uid, "5", "PS19042", "38");
        backend.recordUnitBluetooth(uid, ADDRESS.replace(":", ""));
        network = new SimulatedGateController(uid, "PS19042", "246810");
        network.accessPoints.put("HomeNet", "WPA2PSK");
        network.registers.put("DEVINFO", "WBT01,PS19042A,2.0");
        DeviceRegistry.register(network);
        ble = new SimulatedBleGateDevice("WBT01-C6E7", "246810", true, network);
        ble.btAddress = ADDRESS.replace(":", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Opens the scan page, finds the unit and taps it: the handshake ends on the PIN page. */
    private Fragment scanAndTap(MainActivity main) throws Exception {
        BluetoothDevice device = BleAddTest.inRange(ADDRESS, ble);
        Fragment scan = open(main, FragmentBluetoothWBT01SetupScan.newInstance(10));
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, ble.name).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        GridView found = scan.getView().findViewById(R.id.gv_bluetooth_list);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        shadowOf(found).performItemClick(found.getNumColumns());
        idleUntil(() -> page(main) instanceof FragmentBluetoothWBTSetupPin);
        return page(main);
    }

    /** The WBT page's own PIN fields. */
    private static View pinFields(Fragment pin) {
        return pin.getChildFragmentManager().findFragmentById(R.id.newPinFragment).getView();
    }

    private static void enterOldPin(Fragment pin, String oldPin) {
        ((EditText) pinFields(pin).findViewById(R.id.et_old_pin)).setText(oldPin);
        pin.getView().findViewById(R.id.btn_next).performClick();
    }

    private static Fragment nameDialog(Fragment page) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof DialogDeviceNameEditor) {
                return child;
            }
        }
        return null;
    }

    /** Finds the unit over BLE, gives its PIN, Wi-Fi and name, and ends in the device list. */
    private MainActivity addOverBle() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment pin = scanAndTap(main);
        enterOldPin(pin, "246810");

        CameraAddTest.idleLongUntil(() -> page(main) instanceof FragmentBluetoothWBTSetupWifi);
        Fragment wifi = page(main);
        Spinner ssids = wifi.getView().findViewById(R.id.sp_wifi_select);
        idleUntil(() -> ssids.getAdapter() != null && ssids.getAdapter().getCount() == 2);
        ssids.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wifi.getView().findViewById(R.id.et_wifi_input_password)).setText("homepass1");
        // The page first stops any Wi-Fi join the unit had going; a tap before that ends is refused.
        idleUntil(() -> ((FragmentBluetoothWBTSetupWifi) wifi).wbt01Device.getInProgressAction() == null);
        wifi.getView().findViewById(R.id.btn_locate_devices).performClick();

        // Once added, the page asks for the device's name; confirming it leads to the device list.
        CameraAddTest.idleLongUntil(() -> nameDialog(wifi) != null && nameDialog(wifi).getView() != null);
        nameDialog(wifi).getView().findViewById(R.id.bt_positive).performClick();
        idleUntil(() -> page(main) instanceof FragmentManagerDevices);
        return main;
    }

    @Test
    public void wbt01FoundOverBleTakesItsCertificateAndWifiAndEndsInTheDeviceList() throws Exception {
        addOverBle();
        assertEquals(uid, ble.awsThingName);
        // The certificate went over in pages, a line each, and the unit put it back together.
        assertTrue(ble.getAwsCertificate().matches("-----BEGIN CERTIFICATE-----\nplaceholder-certificate-[-0-9a-f]+\n-----END CERTIFICATE-----"));
        assertTrue(ble.getAwsPrivateKey().startsWith("-----BEGIN RSA PRIVATE KEY-----\nplaceholder-key-"));
        assertEquals("HomeNet", network.wifiSsid);
        assertTrue(PKApplication.getDevice(uid) != null);
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uid));
    }

    /**
     * The added unit's page, in the Net mode that a unit on Wi-Fi starts in, shows the state its shadow reports and opens it over the cloud;
     * its Bluetooth toggle moves it to the Bluetooth link, which verifies and carries Close and Open alone, and its Network toggle moves it back.
     */
    @Test
    public void addedWbt01IsControlledOverTheCloudAndOverBluetooth() throws Exception {
        MainActivity main = addOverBle();
        FragmentDeviceGate page = DevicePageSession.openPage(main, uid, FragmentDeviceGate.class);
        PKDevice device = PKApplication.getDevice(uid);
        assertTrue(device.getConnection() instanceof Wbt01Connection);
        CameraAddTest.idleLongUntil(() -> device.getConnection().isVerified() && page.gateState == 4);

        // The connection passes the shadow's status on at most every 300 ms, and a unit on the cloud reports its movement only so.
        Thread.sleep(400);
        page.getView().findViewById(R.id.img_btn_open).performClick();
        idleUntil(() -> page.gateState == 2);
        assertTrue(network.uartLog.contains("FULL OPEN"));

        // Bluetooth: the unit's cloud side is gone meanwhile (the broker finds no unit), so what reaches it comes over Bluetooth.
        View bluetooth = page.getView().findViewById(R.id.tb_connection_bt);
        View open = page.getView().findViewById(R.id.img_btn_open);
        View close = page.getView().findViewById(R.id.img_btn_close);
        assertTrue(bluetooth.isShown());
        DeviceRegistry.clear();
        network.uartLog.clear();
        bluetooth.performClick();
        CameraAddTest.idleLongUntil(() -> device.getConnection() instanceof BtWbt01Connection && device.getConnection().isVerified() && close.isEnabled());
        close.performClick();
        idleUntil(() -> network.uartLog.contains("FULL CLOSE") && open.isEnabled());
        open.performClick();
        idleUntil(() -> network.uartLog.contains("FULL OPEN"));

        // Network: back on the cloud, Open reaches the unit over the broker again.
        DeviceRegistry.register(network);
        network.uartLog.clear();
        page.getView().findViewById(R.id.tb_connection_net).performClick();
        CameraAddTest.idleLongUntil(() -> device.getConnection() instanceof Wbt01Connection && device.getConnection().isVerified() && open.isEnabled());
        Thread.sleep(400);
        open.performClick();
        CameraAddTest.idleLongUntil(() -> network.uartLog.contains("FULL OPEN") && page.gateState == 2);
    }

    /** A unit that its shadow reports off the network is shown offline on its page, and its connection stays at STATE_DEVICE_OFFLINE. */
    @Test
    public void wbt01OffItsWifiShowsOfflineOnItsPage() throws Exception {
        MainActivity main = addOverBle();
        network.wifiSsid = "";
        FragmentDeviceGate page = DevicePageSession.openPage(main, uid, FragmentDeviceGate.class);
        TextView banner = page.getView().findViewById(R.id.tv_top_error_message);
        CameraAddTest.idleLongUntil(() -> banner.getVisibility() == View.VISIBLE && banner.getText().toString().equals(page.getString(R.string.string_7f12016d)));
        assertEquals(IConnection.STATE_DEVICE_OFFLINE, PKApplication.getDevice(uid).getConnection().getStatus());
        assertEquals("-90", PKApplication.getDevice(uid).getConnection().getErrorCode());
    }

    @Test
    public void wrongOldPinKeepsThePinPageWithItsMessage() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment pin = scanAndTap(main);
        enterOldPin(pin, "135790");

        TextView status = pinFields(pin).findViewById(R.id.tv_status);
        idleUntil(() -> status.getText().length() > 0);
        assertEquals(pin.getString(R.string.fragment_setup_pin_wifi_cant_read_dont_know_pin), status.getText().toString());
        assertTrue(page(main) instanceof FragmentBluetoothWBTSetupPin);
    }

    /** The link lost while the certificate goes over in pages: the PIN page says so and goes back instead of waiting for ever. */
    @Test
    public void linkLostBetweenCertificatePagesEndsTheSetupWithItsMessage() throws Exception {
        ble.linkLostAtCertificatePage = 2;
        MainActivity main = logInAndOpenMain();
        enterOldPin(scanAndTap(main), "246810");

        CameraAddTest.idleLongUntil(() -> page(main) instanceof FragmentBluetoothWBT01SetupScan);
        assertEquals("Connection interruption !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wbtQrCodeLeadsOverTheBackendAddressToThePinPage() throws Exception {
        BleAddTest.inRange(ADDRESS, ble);
        MainActivity main = logInAndOpenMain();
        open(main, FragmentBluetoothWBT01SetupScan.newInstance(10)).getView().findViewById(R.id.img_qrcode_scan).performClick();
        idleUntil(() -> page(main) instanceof FragmentAddWBTDeviceQRcodePage);
        FragmentAddWBTDeviceQRcodePage qr = (FragmentAddWBTDeviceQRcodePage) page(main);
        // The scanner hands its decoded text to the callback the page gave it.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(qr.barcodeView.getBarcodeView()))
                .barcodeResult(new BarcodeResult(new Result(uid, null, null, BarcodeFormat.QR_CODE), null));

        idleUntil(() -> page(main) instanceof FragmentBluetoothWBTSetupPin);
    }

    /** Counts the Wi-Fi list reads that finish over Bluetooth. */
    public static class ListReads {
        public int count;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
            if (event.getActionInfo() instanceof ReadWifiListAction) {
                count++;
            }
        }
    }

    /** The Wi-Fi page of a unit on its Bluetooth link reads the unit's list, and a finished read starts no read without end. */
    @Test
    public void wifiPageOverBluetoothStopsReadingTheList() throws Exception {
        MainActivity main = addOverBle();
        FragmentDeviceGate page = DevicePageSession.openPage(main, uid, FragmentDeviceGate.class);
        PKDevice device = PKApplication.getDevice(uid);
        DeviceRegistry.clear();
        page.getView().findViewById(R.id.tb_connection_bt).performClick();
        CameraAddTest.idleLongUntil(() -> device.getConnection() instanceof BtWbt01Connection && device.getConnection().isVerified());

        ListReads reads = new ListReads();
        EventBus.getDefault().register(reads);
        try {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUid(uid)));
            CameraAddTest.idleLongUntil(() -> reads.count > 0);
            int settled = 0;
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                settled = i == 19 ? reads.count : settled;
            }
            assertEquals(settled, reads.count);
        } finally {
            EventBus.getDefault().unregister(reads);
        }
    }
}

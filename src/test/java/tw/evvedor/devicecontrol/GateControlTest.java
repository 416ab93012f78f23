package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tw.evvedor.devicecontrol.DevicePageSession.tap;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import tw.evvedor.BackendTestBase;
import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentWifiSetting;
import tw.evvedor.LoginActivity;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.connection.IConnection;

/** A gate opener's page as a tile tap opens it, against a simulated controller over RDT. */
@RunWith(RobolectricTestRunner.class)
public class GateControlTest extends BackendTestBase {
    private static final String UID = "GATE0TESTUID00000001";
    private static final String ACCOUNT = "ctl";
    private static ActivityController<MainActivity> mainController;
    private SimulatedGateController gate;

    @BeforeClass
    public static void registerOwner() throws Exception {
        // One owner for every test: the backend refuses a second owner for the same gate.
        register(ACCOUNT, "secret1");
    }

    @Before
    public void placeGate() throws Exception {
        DeviceRegistry.clear();
        gate = new SimulatedGateController(UID, "PS19042", "123456");
        gate.firmware = "4.7";
        DeviceRegistry.register(gate);
        // The maker's record of the gate: a Wi-Fi opener (uuid type 1) of the app's own garage model code C4.
        backend.recordUnit(UID, "1", "PS19042", "196");
    }

    /** Closes the page, so that its refresh loop and session do not reach the next test's gate. */
    @After
    public void closeMain() {
        if (mainController != null) mainController.pause().stop().destroy();
        mainController = null;
    }

    /** Logs the account in, adds the gate as its owner with the given PIN, opens main and taps the gate. */
    static Fragment openGatePage(String pin) throws Exception {
        AtomicBoolean added = new AtomicBoolean(false);
        LoginActivity login = typeAndLogIn(ACCOUNT, "secret1").get();
        idleUntil(login::isFinishing);

        PKApplication.addDevice(new PKDevice("OURANOS", "GATE0...00001", ProductFactory.createPkProduct("PS19042"),
                UID, pin, 3, "", "Gate", "0", "0"), event -> added.set(true));
        idleUntil(added::get);
        mainController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = mainController.get();
        // The list's first answer empties the app's list and rebuilds it on a thread of its own: the gate is tapped once it is back.
        DevicePageSession.awaitDeviceList(main);
        idleUntil(() -> PKApplication.getDevice(UID) != null);
        EventBus.getDefault().post(new PtDeviceSelectEvent(UID, 1));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentDeviceHome);
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        idleUntil(() -> DevicePageSession.child(home, FragmentDeviceGate.class) != null);
        return DevicePageSession.child(home, FragmentDeviceGate.class);
    }

    @Test
    public void openCloseAndStopReachTheGateAndItsStatusShows() throws Exception {
        FragmentDeviceGate page = (FragmentDeviceGate) openGatePage("123456");
        PKDevice device = PKApplication.getDevice(UID);
        View open = page.getView().findViewById(R.id.img_btn_open);
        View walk = page.getView().findViewById(R.id.img_btn_walk);
        idleUntil(() -> device.getConnection().isVerified() && open.isEnabled() && walk.getVisibility() == View.INVISIBLE);

        // The garage has no walk command: its hidden button's spot takes no tap.
        tap(walk);
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> gate.uartLog.contains("PED OPEN") || System.currentTimeMillis() > settled);
        assertFalse(gate.uartLog.contains("PED OPEN"));

        tap(open);
        idleUntil(() -> page.gateState == 2);
        assertTrue(gate.uartLog.contains("FULL OPEN"));

        tap(page.getView().findViewById(R.id.img_btn_pause));
        idleUntil(() -> gate.uartLog.contains("STOP"));
        tap(page.getView().findViewById(R.id.img_btn_close));
        idleUntil(() -> page.gateState == 4);
    }

    @Test
    public void wrongPinIsRefusedByTheGate() throws Exception {
        FragmentDeviceGate page = (FragmentDeviceGate) openGatePage("654321");
        PKDevice device = PKApplication.getDevice(UID);
        idleUntil(() -> device.getConnection().getStatus() == IConnection.STATE_WRONG_PASSWORD);
        assertFalse(device.getConnection().isVerified());
        assertTrue(gate.uartLog.isEmpty());

        // The error banner, once the page shows the PIN error in it, opens the PIN dialog, whose shown Confirm sends the typed PIN
        // to the gate; the gate refuses a wrong one: the dialog stays open with the message and an emptied field.
        TextView banner = page.getView().findViewById(R.id.tv_top_error_message);
        idleUntil(() -> banner.getVisibility() == View.VISIBLE && banner.getText().toString().equals(page.getString(R.string.string_7f12016e)));
        banner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View confirm = dialog.findViewById(R.id.bt_confirm);
        EditText field = dialog.findViewById(R.id.verifypin_dialog_editText1);
        TextView error = dialog.findViewById(R.id.errorinfo);
        assertTrue(confirm.isShown());
        field.setText("111111");
        confirm.performClick();
        idleUntil(() -> error.isShown() && error.getText().toString().equals(page.getString(R.string.msg_invalid_pin_code)));
        assertTrue(dialog.isShowing());
        assertEquals("", field.getText().toString());
        assertFalse(device.getConnection().isVerified());

        // The right PIN closes it; the page verifies, Open reaches the gate, and the device keeps the PIN.
        field.setText("123456");
        confirm.performClick();
        View open = page.getView().findViewById(R.id.img_btn_open);
        idleUntil(() -> !dialog.isShowing() && device.getConnection().isVerified() && open.isEnabled());
        tap(open);
        idleUntil(() -> gate.uartLog.contains("FULL OPEN"));
        assertEquals("123456", device.getPinCode());
    }

    @Test
    public void deviceInfoShowsTheGatesFirmware() throws Exception {
        FragmentDeviceGate page = (FragmentDeviceGate) openGatePage("123456");
        PKDevice device = PKApplication.getDevice(UID);
        idleUntil(() -> device.getConnection().isVerified());

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_device_info));
        MainActivity main = (MainActivity) page.getActivity();
        idleUntil(() -> page(main) instanceof FragmentDevInfo);
        View info = page(main).getView();
        // The module firmware shows in the app's own notation: 4.7 reads 1.3.7.
        idleUntil(() -> DevicePageSession.showsText(info, "1.3.7"));
    }

    @Test
    public void wifiChangeReachesTheGate() throws Exception {
        gate.accessPoints.put("Home", "WPA2");
        FragmentDeviceGate page = (FragmentDeviceGate) openGatePage("123456");
        PKDevice device = PKApplication.getDevice(UID);
        idleUntil(() -> device.getConnection().isVerified());

        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUid(UID)));
        MainActivity main = (MainActivity) page.getActivity();
        idleUntil(() -> page(main) instanceof FragmentWifiSetting);
        View wifi = page(main).getView();
        ((EditText) wifi.findViewById(R.id.ssid_input)).setText("Home");
        ((EditText) wifi.findViewById(R.id.password_input)).setText("password1");
        wifi.findViewById(R.id.submit_button).performClick();
        idleUntil(() -> gate.wifiSsid.equals("Home") && gate.wifiPassword.equals("password1"));
    }
}

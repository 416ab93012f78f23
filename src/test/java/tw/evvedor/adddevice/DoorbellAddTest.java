package tw.evvedor.adddevice;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceRegistry;
import standin.device.SimulatedDoorbell;
import tw.evvedor.FragmentAddNewDoorbellPinWiredNetwork;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.solbelio.wrapper.action.data.DeviceId;

/** N9: adding a doorbell found on the wired network: its warranty code and first PIN, then the account's list. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellAddTest extends AppSession {
    @BeforeClass
    public static void startCloud() throws Exception {
        startP2PCloud();
    }

    @Test
    public void wiredDoorbellGetsItsFirstPinAndEndsInTheDeviceList() throws Exception {
        SimulatedDoorbell doorbell = new SimulatedDoorbell("2345678", null);
        DeviceRegistry.register(doorbell);
        String uid = GWellDoorBellConnection.convertToUID(new DeviceId("2345678"));
        // The maker's record of the unit: a doorbell of the TCB1 product code C2.
        backend.recordUnit(uid, "3", "TCB1", "194");
        MainActivity main = logInAndOpenMain();
        // The LAN search asks the backend about each unit it finds.
        boolean[] known = {false};
        BackendRestCmdModel.requestDeviceInfo(uid, event -> known[0] = true);
        idleUntil(() -> known[0]);

        Fragment add = open(main, FragmentAddNewDoorbellPinWiredNetwork.newInstance(uid, "TCB1", false, "192.168.1.20"));
        ((EditText) add.getView().findViewById(R.id.et_new_pin)).setText("135790");
        ((EditText) add.getView().findViewById(R.id.et_confirm_pin)).setText("135790");
        add.getView().findViewById(R.id.btnNext).performClick();

        idleUntil(() -> PKApplication.getDevice(uid) != null && page(main) instanceof FragmentManagerDevices);
        assertNotEquals(SimulatedDoorbell.INITIAL_PASSWORD, doorbell.password);
        assertTrue(CameraAddTest.backendDeviceUuids().contains(uid));
    }
}

package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.device.SimulatedGateController;
import tw.evvedor.DevInfoAdapter;
import tw.evvedor.DialogCounting;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.deviceinfo.FragmentDevInfo;

/** D5: the device info page finds newer module firmware on the backend, hands its URL to the gate and starts the update. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends DevicePageSession {
    private static final String URL = "http://localhost/firmware/module-4.9.bin";

    @Test
    public void newerModuleFirmwareIsOfferedAndItsUpdateRunsOnTheGate() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        gate.firmware = "4.7";
        backend.publishFirmware(1, null, "4.9", URL);
        FragmentDevInfo info = openDeviceInfo(gate);
        PKDevice device = PKApplication.getDevice(gate.uid);

        // The page's refresh item reads the gate's firmware again and checks the backend for a newer one.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.id_7f0a0055));
        idleUntil(() -> device.getConnection().isModuleFwNeededUpgrade());
        assertEquals(URL, gate.firmwareUrl);
        ((DevInfoAdapter) info.recyclerView.getAdapter()).upgradeModuleClickListener.onClick(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCounting);
        idleUntil(() -> URL.equals(gate.installedFirmwareUrl));
    }
}

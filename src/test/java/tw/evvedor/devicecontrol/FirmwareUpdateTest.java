package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import standin.device.SimulatedGateController;
import tw.evvedor.DevInfoAdapter;
import tw.evvedor.DialogCounting;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.Wbt01Connection;

/** The device info page finds newer module firmware on the backend, hands its URL to the gate and starts the update; the gate installs it and its info page shows the new version. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends DevicePageSession {
    @Test
    public void newerModuleFirmwareIsOfferedAndItsUpdateRunsOnTheGate() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        gate.firmware = "4.7";
        // The published image, where the gate fetches it from: a simulated image is its version text.
        java.io.File image = java.io.File.createTempFile("module-4.9", ".bin");
        java.nio.file.Files.writeString(image.toPath(), "4.9");
        String url = image.toURI().toString();
        backend.publishFirmware(1, null, "4.9", url);
        FragmentDevInfo info = openDeviceInfo(gate);
        PKDevice device = PKApplication.getDevice(gate.uid);

        // The page's refresh item reads the gate's firmware again and checks the backend for a newer one.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.id_7f0a0055));
        idleUntil(() -> device.getConnection().isModuleFwNeededUpgrade());
        assertEquals(url, gate.firmwareUrl);
        ((DevInfoAdapter) info.recyclerView.getAdapter()).upgradeModuleClickListener.onClick(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCounting);
        idleUntil(() -> url.equals(gate.installedFirmwareUrl));

        // The restart dialog leads to the device list; the gate's info page then shows its new firmware (4.9 reads 1.3.9).
        idleUntil(() -> info.restartDialog != null && info.restartDialog.getPositiveButton() != null);
        MainActivity main = (MainActivity) info.getActivity();
        info.restartDialog.getPositiveButton().performClick();
        idleUntil(() -> page(main) instanceof FragmentManagerDevices);
        // The gate's page connects to the restarted gate again; its info page then reads the new firmware.
        FragmentDeviceGate page = openPage(main, gate.uid, FragmentDeviceGate.class);
        idleUntil(() -> device.getConnection().getStatus() == IConnection.STATE_CONNECTED && device.getConnection().isVerified());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_device_info));
        idleUntil(() -> page(main) instanceof FragmentDevInfo && showsText(page(main).getView(), "1.3.9"));
    }

    /** A module update that starts once the user has left the info page and come back runs its countdown, which gives the update up when no end is reported in time. */
    @Test
    public void moduleUpdateStartedAfterReturningToTheInfoPageTimesOut() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        FragmentDevInfo info = openDeviceInfo(gate);
        MainActivity main = (MainActivity) info.getActivity();
        // The Wi-Fi item's page takes the info page's place, and Back brings the same info page back.
        ((DevInfoAdapter) info.recyclerView.getAdapter()).wifiClickListener.onClick(null);
        idleUntil(() -> !(page(main) instanceof FragmentDevInfo));
        main.onBackPressed();
        idleUntil(() -> page(main) == info && info.isResumed());

        // The unit's shadow reports the update in progress (status 1); the countdown shows until the 600 s timeout gives it up.
        EventBus.getDefault().post(new Wbt01Connection.AwsOTAStatusChangedEvent(1, true));
        assertTrue(info.otaRunning && info.otaCountdownDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(601));
        assertFalse(info.otaRunning || info.otaCountdownDialog.isShowing());
    }
}

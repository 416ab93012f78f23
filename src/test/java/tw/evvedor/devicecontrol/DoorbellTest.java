/*
 * Runs a doorbell's page against a simulated doorbell in the device registry. The account owns the
 * unit under the UID converted from its device id, and a tile tap opens the page, whose connection
 * then reaches the simulation with the stored PIN. The first test waits for the connection, a
 * started live stream and a listed record, then presses talk and extension-lock and expects
 * exactly one unlock. The second stores a PIN the simulation does not hold and expects the
 * connection to stop at the wrong-password state with no unlock sent.
 */
package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import standin.device.DeviceRegistry;
import standin.device.SimulatedDoorbell;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;

/** A P2P doorbell's page, as a tile tap opens it, against a simulated doorbell behind the P2P cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellTest extends DevicePageSession {
    /**
     * Records the unit on the backend under the converted UID and logs in as its owner; the
     * returned main activity is what openPage needs to tap the tile.
     */
    private MainActivity ownDoorbell(String deviceId, String pin) throws Exception {
        String uid = GWellDoorBellConnection.convertToUID(new tw.solbelio.wrapper.action.data.DeviceId(deviceId));
        // The maker's record of the unit: a doorbell (uuid type 3) of the TCB1 product code C2.
        backend.recordUnit(uid, "3", "TCB1", "194");
        return logInWith(new PKDevice("DoorBell", deviceId, ProductFactory.createPkProduct("TCB1"),
                uid, pin, 3, "", "Door", "0", "0"));
    }

    @Test
    public void liveViewTalkRecordsAndExtensionLockReachTheDoorbell() throws Exception {
        SimulatedDoorbell doorbell = new SimulatedDoorbell("1234567", "123456");
        long recorded = System.currentTimeMillis() - 3600_000L;
        // Truncating to whole seconds keeps the HH:mm:ss text unchanged, so it still matches the
        // unrounded time formatted below; for example, 12:00:05.730 is stored as 12:00:05.000.
        doorbell.records.add(recorded / 1000 * 1000);
        DeviceRegistry.register(doorbell);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String uid = "1234567GW00000000000";
        FragmentDeviceChowCamChowBell page = openPage(ownDoorbell("1234567", "123456"), uid, FragmentDeviceChowCamChowBell.class);

        GWellDoorBellConnection connection = (GWellDoorBellConnection) PKApplication.getDevice(uid).getConnection();
        idleUntil(() -> connection.getStatus() == IConnection.STATE_CONNECTED);
        // The doorbell lets the live view be watched, and the page shows it as started.
        idleUntil(() -> doorbell.streamsOpened >= 1 && page.streamStarted);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(recorded);
        idleUntil(() -> showsText(page.getView().findViewById(R.id.rv_play_back), time));
        // No "no data" label stands over the listed records.
        assertFalse(page.getView().findViewById(R.id.tv_no_playback_data).isShown());

        page.getView().findViewById(R.id.img_control_page_bottom_micro_phone).performClick();
        idleUntil(() -> page.talking);
        page.getView().findViewById(R.id.img_control_page_bottom_chow_bell_ex).performClick();
        idleUntil(() -> doorbell.extensionUnlocks == 1);
    }

    @Test
    public void wrongPinIsRefusedByTheDoorbell() throws Exception {
        SimulatedDoorbell doorbell = new SimulatedDoorbell("7654321", "123456");
        DeviceRegistry.register(doorbell);
        String uid = "7654321GW00000000000";
        openPage(ownDoorbell("7654321", "654321"), uid, FragmentDeviceChowCamChowBell.class);

        GWellDoorBellConnection connection = (GWellDoorBellConnection) PKApplication.getDevice(uid).getConnection();
        // The doorbell was added with 654321 while the simulation holds 123456, so verification
        // fails; extensionUnlocks staying at zero shows no command got through.
        idleUntil(() -> connection.getStatus() == IConnection.STATE_WRONG_PASSWORD);
        assertFalse(connection.isVerified());
        assertEquals(0, doorbell.extensionUnlocks);
    }
}

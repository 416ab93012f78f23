/*
 * Checks the clock-in page end to end against the backend replacement. Each test grants Bluetooth
 * permissions, gives the backend one company device, logs a new account in, connects it to the
 * company, and waits for the saved clock-in flag before it opens the page. Scans are played by
 * broadcasting found-device and discovery-finished intents on the application, which the page
 * receives as it would from a real radio. The Bluetooth manager's static instance is cleared
 * before each test. The tests tap the clock-in button and check which dialog shows and that it is
 * still there, with the same content, after the phone turns.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.evvedor.FragmentManagerDevices;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.databinding.DialogClockInSuccessBinding;
import tw.evvedor.databinding.DialogScanNoDeviceBinding;
import tw.evvedor.punchcard.DialogClockInSuccess;
import tw.evvedor.punchcard.DialogScanNoClockInDevice;
import tw.evvedor.punchcard.FragmentClockInMain;

/** Clocking in at a company's device that a Bluetooth scan finds nearby. */
@RunWith(RobolectricTestRunner.class)
public class ClockInMainTest extends AppRun {

    /** What the radio reports while the app scans: the devices in range, then the end of the scan. */
    private static void scanFinds(Application app, String... addresses) {
        // Each address becomes a BluetoothDevice through the default adapter and is sent as
        // ACTION_FOUND with the device in EXTRA_DEVICE; addresses here use the colon form, while
        // openClockIn gives the backend the same address without colons.
        for (String address : addresses) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        // The finished broadcast goes out after every found one, and also when no address is
        // passed, so an empty scan still ends.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /** Bluetooth on and granted, the user's account joins the company whose device the backend knows, and the clock-in page opens. */
    private Fragment openClockIn(String connectToken, String deviceId, String address, String place) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Scan, connect and both location permissions are granted to the application as a whole,
        // and the shadow adapter reports Bluetooth on, before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The place name given here is what the success dialog later shows as its note.
        backend.addCompanyDevice(connectToken, deviceId, address, place);
        MainActivity main = logInAndOpenMain();
        // call sends the logged-in user's token, so a 200 means this account, not some other,
        // joined the company.
        assertEquals(200, call("POST", "companies/connect", "{\"connectToken\":\"" + connectToken + "\"}"));
        open(main, FragmentManagerDevices.newInstance());
        // Opening the device list leads the app to load again; the page is only opened once the
        // stored clock-in flag reads true.
        idleUntil(() -> SharedPreferencesDatabase.getInstance().loadIsEnableClockIn());
        return open(main, FragmentClockInMain.newInstance());
    }

    /** The app keeps one Bluetooth manager for its life; a manager left by an earlier test holds that test's adapter. */
    @Before
    public void freshBluetoothManager() throws Exception {
        // Setting the field with a null target works because it is static; the next test then
        // starts without the earlier test's manager.
        Field manager = BluetoothClientManager.class.getDeclaredField("mBluetoothClientManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void aCompanyDeviceFoundNearbyTakesTheClockIn() throws Exception {
        Fragment clockIn = openClockIn("acme-k2", "door-1", "A0B1C2D3E4F5", "Front door");
        MainActivity main = (MainActivity) clockIn.requireActivity();
        Application app = RuntimeEnvironment.getApplication();
        // The first scan, before the tap, reports an unknown address and the company device; the
        // idle lets the main looper deliver both broadcasts.
        scanFinds(app, "11:22:33:44:55:66", "A0:B1:C2:D3:E4:F5");
        shadowOf(Looper.getMainLooper()).idle();
        clockIn.getView().findViewById(R.id.img_clock_in).performClick();
        // After the tap only the company device is reported, and the test waits until a
        // DialogClockInSuccess is among the page's child fragments.
        scanFinds(app, "A0:B1:C2:D3:E4:F5");
        idleUntil(() -> clockIn.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogClockInSuccess));
        // The day's history then gives the page its first and last clock-in times.
        TextView first = clockIn.getView().findViewById(R.id.tv_first_clock_in_time);
        // The first time must look like hh:mm:ss; with a single clock-in the last time is the same
        // text, which the next assertion checks.
        idleUntil(() -> first.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(first.getText().toString(), ((TextView) clockIn.getView().findViewById(R.id.tv_last_clock_in_time)).getText().toString());

        // Turned, the phone shows the same clock-in's dialog again: its time and the device's name.
        String time = DialogClockInSuccessBinding.bind(clockIn.getChildFragmentManager().findFragmentByTag("DialogMessage").requireView()).titleText.getText().toString();
        MainActivity turned = turn(main);
        // After the turn the old fragments are gone, so the dialog is looked up again by tag under
        // the page of the recreated activity.
        DialogClockInSuccessBinding shown = DialogClockInSuccessBinding.bind(page(turned).getChildFragmentManager().findFragmentByTag("DialogMessage").requireView());
        assertEquals(time, shown.titleText.getText().toString());
        assertEquals("Front door", shown.noteText.getText().toString());
    }

    @Test
    public void theNoDeviceDialogStaysOpenWithItsCancelButtonWhenThePhoneTurns() throws Exception {
        Fragment clockIn = openClockIn("acme-k3", "door-2", "A0B1C2D3E4F7", "Back door");
        MainActivity main = (MainActivity) clockIn.requireActivity();
        Application app = RuntimeEnvironment.getApplication();
        // Only the unknown address is in range, so the tap finds no company device.
        scanFinds(app, "11:22:33:44:55:66");
        shadowOf(Looper.getMainLooper()).idle();
        clockIn.getView().findViewById(R.id.img_clock_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity turned = turn(main);
        Fragment dialog = page(turned).getChildFragmentManager().findFragmentByTag("DialogMessage");
        // After the turn the dialog under the tag must be a DialogScanNoClockInDevice whose
        // secondary button still reads the cancel string.
        assertEquals(turned.getString(R.string.mention_dialog_button_cancel),
                DialogScanNoDeviceBinding.bind(((DialogScanNoClockInDevice) dialog).requireView()).secondaryButton.getText().toString());
    }
}

/*
 * Exercises the PIN change started from the device info page against a test gate that holds PIN
 * 123456. enterCurrentPin opens the PIN dialog through the adapter's pin listener and submits a
 * current PIN. One test then types a new PIN twice, confirms, and waits for both the gate and the
 * device to hold it. The other gives a wrong current PIN and checks that the dialog shows its
 * error while the gate keeps its PIN.
 */
package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.SimulatedGateController;
import tw.evvedor.DevInfoAdapter;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;

/** The device info page's PIN row changes the gate's PIN after the current one is checked. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeTest extends DevicePageSession {
    /** Taps the PIN row of the gate's device info and enters the current PIN given. */
    private static Dialog enterCurrentPin(SimulatedGateController gate, String pin) throws Exception {
        ((DevInfoAdapter) openDeviceInfo(gate).recyclerView.getAdapter()).pinClickListener.onClick(null);
        // The dialog the listener just showed is fetched as the most recently shown one through
        // ShadowDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.verifypin_dialog_editText1)).setText(pin);
        // verifyPin_dialog_btnOk submits the current PIN; the new-PIN fields and bt_confirm are
        // filled and tapped afterwards by the caller.
        dialog.findViewById(R.id.verifyPin_dialog_btnOk).performClick();
        return dialog;
    }

    @Test
    public void pinRowChecksTheCurrentPinAndSetsTheNewOneOnTheGate() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        Dialog dialog = enterCurrentPin(gate, "123456");
        ((EditText) dialog.findViewById(R.id.verifypin_dialog_editText2)).setText("246810");
        ((EditText) dialog.findViewById(R.id.verifypin_dialog_editText3)).setText("246810");
        dialog.findViewById(R.id.bt_confirm).performClick();

        idleUntil(() -> gate.getPin().equals("246810"));
        // The gate then answers under its new PIN, which the device keeps.
        PKDevice device = PKApplication.getDevice(gate.uid);
        // readGateStatus starts a fresh exchange with the gate, so the wait below shows that the
        // device stored 246810 and that its connection passed verification under it.
        device.readGateStatus();
        idleUntil(() -> "246810".equals(device.getPinCode()) && device.getConnection().isVerified());
    }

    @Test
    public void wrongCurrentPinKeepsTheGatesPin() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        Dialog dialog = enterCurrentPin(gate, "111111");
        // A rejected PIN shows errorinfo and leaves the OK button of the current-PIN step visible,
        // so the dialog stays on that step.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.errorinfo).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.verifyPin_dialog_btnOk).getVisibility());
        assertEquals("123456", gate.getPin());
    }
}

/*
 * Follows a gate that cannot be reached from its device page to the connection-error dialog and
 * both of its buttons. The registry is cleared first so nothing answers for the gate's uid; the
 * gate is added through PKApplication.addDevice, selected with a PtDeviceSelectEvent, and the test
 * waits for the device page and its error banner. Tapping the banner shows DialogConnectionError;
 * its feedback button must start a SENDTO mail naming the gate's uid, and once a
 * SimulatedGateController is registered for that uid, Retry must connect and close the dialog.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.DialogConnectionError;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.BaseFragmentDevice;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.connection.IConnection;

/** The connection-error dialog of a gate that cannot be reached: its feedback mail, and its retry. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMailTest extends AppRun {

    @Test
    public void theConnectionErrorDialogMailsTheFeedbackOrRetries() throws Exception {
        DeviceRegistry.clear();
        MainActivity main = logInAndOpenMain();
        AtomicBoolean added = new AtomicBoolean(false);
        // The callback sets the flag, and the gate is only selected after it fires.
        PKApplication.addDevice(new PKDevice("OURANOS", "GATE0...00009", ProductFactory.createPkProduct("PS19042"),
                "GATE0TESTUID00000009", "123456", 3, "", "Gate", "0", "0"), event -> added.set(true));
        idleUntil(added::get);
        EventBus.getDefault().post(new PtDeviceSelectEvent("GATE0TESTUID00000009", 1));
        // The device page is read through BaseFragmentDevice's current fragment, waited for until
        // it has a view.
        idleUntil(() -> BaseFragmentDevice.getCurrentFragment() != null && BaseFragmentDevice.getCurrentFragment().getView() != null);
        Fragment page = BaseFragmentDevice.getCurrentFragment();
        View banner = page.getView().findViewById(R.id.tv_top_error_message);
        // While it connects the banner reads "Loading..." and a tap retries; the error text comes once the gate cannot be reached.
        idleUntil(() -> banner.isShown() && ((TextView) banner).getText().toString().equals(main.getString(R.string.string_7f12016d)));
        banner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogConnectionError);
        // Each button says what it does: one mails the feedback, the other retries.
        assertEquals("Send feedback", ((TextView) dialog.findViewById(R.id.cancel_button)).getText().toString());
        assertEquals("Retry", ((TextView) dialog.findViewById(R.id.ok_button)).getText().toString());
        // Drains every screen started so far, so the next call returns only what the feedback
        // button starts.
        lastStarted();
        dialog.findViewById(R.id.cancel_button).performClick();

        Intent mail = lastStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail's body must carry "UUID = " followed by the gate's full uid.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("UUID = GATE0TESTUID00000009"));

        // Once the gate can be reached, Retry connects the page to it.
        DeviceRegistry.register(new SimulatedGateController("GATE0TESTUID00000009", "OURANOS", "123456"));
        // Tapping the banner again shows a new dialog, whose ok button is Retry.
        banner.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.ok_button).performClick();
        // Passes once the gate's connection reports STATE_CONNECTED, and the dialog must be closed
        // by then.
        idleUntil(() -> PKApplication.getDevice("GATE0TESTUID00000009").getConnection().getStatus() == IConnection.STATE_CONNECTED);
        assertFalse(again.isShowing());
    }
}

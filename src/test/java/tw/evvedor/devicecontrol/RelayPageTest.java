package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.SimulatedGateController;
import tw.evvedor.FragmentChowHubDoorControl;
import tw.evvedor.FragmentChowHubInstruction;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.selvitro.model.product.accessories.RelaysTrigger;

/** A relay trigger without door settings leads to its door control and wiring pages, which store the doors on the backend. */
@RunWith(RobolectricTestRunner.class)
public class RelayPageTest extends DevicePageSession {
    /** Taps the positive button of the page's message dialog once it shows. */
    private static void confirmDialog(Fragment page) throws Exception {
        idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("DialogMessage") instanceof DialogFragment
                && page.getChildFragmentManager().findFragmentByTag("DialogMessage").getView() != null);
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("DialogMessage");
        dialog.getView().findViewById(R.id.bt_positive).performClick();
        idleUntil(() -> !dialog.isAdded());
    }

    @Test
    public void hubWithoutDoorsIsSetUpThroughDoorControlAndWiringPages() throws Exception {
        SimulatedGateController hub = placeGate("NP18043", "200", "123456");
        MainActivity main = logInAndOpenMain();
        FragmentDeviceChowHub page = (FragmentDeviceChowHub) openDevicePage(main, hub, "123456");

        // The page asks to clear the door mode, then to set up door control.
        confirmDialog(page);
        confirmDialog(page);
        idleUntil(() -> page(main) instanceof FragmentChowHubDoorControl);
        page(main).getView().findViewById(R.id.btn_save).performClick();
        idleUntil(() -> page(main) instanceof FragmentChowHubInstruction);

        // Wired up, the hub reports its doors closed; refresh stores the door setting.
        hub.registers.put("RS", "00");
        page(main).getView().findViewById(R.id.btn_refresh).performClick();
        RelaysTrigger trigger = (RelaysTrigger) PKApplication.getDevice(hub.uid).getProductOrCreate();
        idleUntil(() -> trigger.getDoorControlMode() != null);
        // The backend gives the stored doors back.
        trigger.clearDoorControlMode();
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingGet(hub.uid, null);
        idleUntil(() -> trigger.getDoorControlMode() != null);
    }

    @Test
    public void doorControlsDisableButtonHidesTheDoorOptionsAndItsEnableButtonShowsThem() throws Exception {
        SimulatedGateController hub = placeGate("NP18043", "200", "123456");
        MainActivity main = logInAndOpenMain();
        FragmentDeviceChowHub page = (FragmentDeviceChowHub) openDevicePage(main, hub, "123456");
        confirmDialog(page);
        confirmDialog(page);
        idleUntil(() -> page(main) instanceof FragmentChowHubDoorControl);

        View doorControl = page(main).getView();
        doorControl.findViewById(R.id.btnDisableDoors).performClick();
        assertEquals(View.GONE, doorControl.findViewById(R.id.layoutOptions).getVisibility());
        doorControl.findViewById(R.id.btnEnableDoors).performClick();
        assertEquals(View.VISIBLE, doorControl.findViewById(R.id.layoutOptions).getVisibility());
    }
}

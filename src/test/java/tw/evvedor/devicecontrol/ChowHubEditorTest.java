/*
 * Checks that a relay hub's door can be renamed from its page and that the new name is stored on
 * the backend. The door is seeded on the backend before the page opens. The page's special menu
 * then opens the editor, where the name is changed and saved. The new name is read twice: first as
 * the save updates the device's product, then after that product's door settings are cleared and
 * fetched again from the backend, so the second check passes only on stored data.
 */
package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.device.SimulatedGateController;
import tw.evvedor.FragmentChowHubControlEditor;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.product.accessories.RelaysTrigger;

/** A relay trigger whose door is set up opens its editor from the page's menu; an edit is stored on the backend. */
@RunWith(RobolectricTestRunner.class)
public class ChowHubEditorTest extends DevicePageSession {
    @Test
    public void editedDoorNameReachesTheBackendRelaySettings() throws Exception {
        SimulatedGateController hub = placeGate("NP18043", "200", "123456");
        hub.registers.put("RS", "00");
        MainActivity main = logInAndOpenMain();
        awaitDeviceList(main);
        addDevice(hub, "123456");
        // The hub was set up before: the backend holds its one door.
        AtomicBoolean stored = new AtomicBoolean(false);
        // The seed goes straight to the backend, not through the UI. Its callback only sets the
        // flag that the next wait polls, so the page opens only after the record exists.
        BackendRestCmdModel.requestRelaysSettingForMode(hub.uid, RelaysTrigger.IndependentControlMode.newInstance(
                new RelaysTrigger.DoorSetting("Front gate", "SWING_GATE", true), 0, 0), event -> stored.set(true));
        idleUntil(stored::get);

        FragmentDeviceChowHub page = openPage(main, hub.uid, FragmentDeviceChowHub.class);
        // Once the hub reports its door, the page's menu opens the editor.
        idleUntil(() -> page.isSpecialMenuVisible() && page.gateState > 0 && PKApplication.getDevice(hub.uid).getConnection().isVerified()
                && PKApplication.getDevice(hub.uid).getConnection().getStatus() == IConnection.STATE_CONNECTED);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.specialMenu));
        idleUntil(() -> page(main) instanceof FragmentChowHubControlEditor);
        FragmentChowHubControlEditor editor = (FragmentChowHubControlEditor) page(main);
        EditText doorName = editor.getView().findViewById(R.id.et_door_name);
        assertEquals("Front gate", doorName.getText().toString());
        doorName.setText("Back gate");
        editor.getView().findViewById(R.id.btn_save).performClick();

        // The backend gives the edited door back.
        RelaysTrigger trigger = (RelaysTrigger) PKApplication.getDevice(hub.uid).getProductOrCreate();
        idleUntil(() -> "Back gate".equals(trigger.getDoorControlMode().getDoorName(1)));
        // Clearing makes the next wait's null check fail until the fetch below has refilled the
        // door settings, so a stale local name cannot satisfy it.
        trigger.clearDoorControlMode();
        BackendRestCmdModel.requestRelaysSettingGet(hub.uid, null);
        idleUntil(() -> trigger.getDoorControlMode() != null && "Back gate".equals(trigger.getDoorControlMode().getDoorName(1)));
    }
}

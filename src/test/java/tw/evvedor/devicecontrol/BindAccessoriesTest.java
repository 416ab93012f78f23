package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.device.SimulatedGateController;
import tw.evvedor.FragmentBindAccessories;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;

/** The gate page's bind item lists the account's LED lights, and tapping one binds it to the gate. */
@RunWith(RobolectricTestRunner.class)
public class BindAccessoriesTest extends DevicePageSession {
    @Test
    public void tappingAListedLightBindsItToTheGate() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        SimulatedGateController light = placeGate("NP19023", "", "123456");
        FragmentDeviceGate page = openVerified(gate);
        MainActivity main = (MainActivity) page.getActivity();
        addDevice(light, "123456");
        PKDevice device = PKApplication.getDevice(gate.uid);

        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_special_bind));
        idleUntil(() -> page(main) instanceof FragmentBindAccessories);
        GridView grid = page(main).getView().findViewById(R.id.grid_view);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        idleUntil(() -> light.uid.equals(device.getBindLedLightUid(1)));
    }
}

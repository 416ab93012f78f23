package tw.evvedor.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.FragmentAddAndFindDeviceHome;
import tw.evvedor.FragmentAddNewDeviceHome;
import tw.evvedor.FragmentAddWarrantyCodeAndPin;
import tw.evvedor.FragmentPkPair;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.addDeviceTuya.FragmentAddTuyaMain;

/** N1, N5, N6: the add-device home, LAN search and adding a found controller with its PIN. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest extends AppSession {
    /** A uid of its own for each test: the app keeps each uid's connection for the whole run. */
    private static String UID;

    @Before
    public void newControllerUid() {
        UID = String.format("ADTESTSC1%011d", System.nanoTime() % 100000000000L);
    }

    @Test
    public void addHomeShowsTheNewDevicePageWithItsProductButtons() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment home = open(main, new FragmentAddAndFindDeviceHome());

        assertTrue(home instanceof FragmentAddAndFindDeviceHome);
        Fragment first = home.getChildFragmentManager().getFragments().get(0);
        assertTrue(first instanceof FragmentAddNewDeviceHome);
        first.getView().findViewById(R.id.iv_gate_opener).performClick();
        android.widget.GridView products = first.getView().findViewById(R.id.gv_device_type);
        idleUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
    }

    @Test
    public void theAccessoriesIconListsItsProductsAndTheTuyaCameraOpensItsAddPage() throws Exception {
        MainActivity main = logInAndOpenMain();
        View add = open(main, new FragmentAddAndFindDeviceHome()).getChildFragmentManager().getFragments().get(0).getView();
        add.findViewById(R.id.iv_accessories).performClick();
        android.widget.GridView products = add.findViewById(R.id.gv_device_type);
        idleUntil(() -> products.getAdapter().getCount() == 4);

        // The third accessory is the Tuya camera (product type 11).
        products.getAdapter().getView(2, null, products).performClick();
        idleUntil(() -> page(main) instanceof FragmentAddTuyaMain);
    }

    @Test
    public void lanSearchListsTheControllerOnTheNetwork() throws Exception {
        DeviceRegistry.register(new SimulatedGateController(UID, "SC1", "123456"));
        MainActivity main = logInAndOpenMain();
        Fragment pair = open(main, FragmentPkPair.newInstanceWithType(2, 1));

        ListView list = pair.getView().findViewById(R.id.list_lan_search_list_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** Enters the PIN and presses Next; an unconnected screen starts its session and asks for Next again, as a user does. */
    private static Fragment enterPin(MainActivity main, String pin) throws Exception {
        FragmentAddWarrantyCodeAndPin add = (FragmentAddWarrantyCodeAndPin) open(main, FragmentAddWarrantyCodeAndPin.newInstance(UID, "SC1"));
        ((EditText) add.getView().findViewById(R.id.et_old_pin)).setText(pin);
        add.getView().findViewById(R.id.btnNext).performClick();
        if (add.pendingPin == null) {
            idleUntil(() -> add.connection.getStatus() == 1002 || add.connection.getStatus() == 1003);
            // A user's pause: the first session's own closing events arrive before the PIN goes in.
            long settled = System.currentTimeMillis() + 1500;
            idleUntil(() -> System.currentTimeMillis() > settled);
            add.getView().findViewById(R.id.btnNext).performClick();
        }
        return add;
    }

    @Test
    public void foundControllerWithItsPinEndsInTheDeviceList() throws Exception {
        DeviceRegistry.register(new SimulatedGateController(UID, "SC1", "123456"));
        MainActivity main = logInAndOpenMain();
        enterPin(main, "123456");

        idleUntil(() -> PKApplication.getDevice(UID) != null);
        assertEquals("123456", DeviceRegistry.find(UID).getPin());
    }

    @Test
    public void wrongPinIsRefusedAndAddsNothing() throws Exception {
        DeviceRegistry.register(new SimulatedGateController(UID, "SC1", "123456"));
        MainActivity main = logInAndOpenMain();
        Fragment add = enterPin(main, "999999");

        TextView status = add.getView().findViewById(R.id.tv_status);
        idleUntil(() -> status.getText().length() > 0);
        assertNull(PKApplication.getDevice(UID));
        assertNotNull(status.getText());
    }
}

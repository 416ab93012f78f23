package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.device.DeviceRegistry;
import standin.device.SimulatedDoorbell;
import tw.evvedor.FragmentChowBellExtension;
import tw.evvedor.MainActivity;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.solbelio.wrapper.action.data.DeviceId;

/** The doorbell page's menu opens the bell extension grid, and the chosen extension stays on this phone. */
@RunWith(RobolectricTestRunner.class)
public class BellExtensionTest extends DevicePageSession {
    /** The grid's cell at the position, bound as the grid binds it. */
    private static FragmentChowBellExtension.ExtensionAdapter.MyHolder cell(FragmentChowBellExtension page, int position) {
        RecyclerView grid = page.getView().findViewById(R.id.recyclerView);
        FragmentChowBellExtension.ExtensionAdapter.MyHolder cell = page.adapter.createViewHolder(grid, 0);
        page.adapter.bindViewHolder(cell, position);
        return cell;
    }

    private static FragmentChowBellExtension openExtensions(MainActivity main, String uid) throws InterruptedException {
        FragmentDeviceChowCamChowBell page = openPage(main, uid, FragmentDeviceChowCamChowBell.class);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.chow_bell_extension_setting));
        idleUntil(() -> page(main) instanceof FragmentChowBellExtension && ((FragmentChowBellExtension) page(main)).adapter != null);
        return (FragmentChowBellExtension) page(main);
    }

    @Test
    public void extensionChosenFromTheDoorbellPageIsKept() throws Exception {
        DeviceRegistry.register(new SimulatedDoorbell("2345678", "123456"));
        String uid = GWellDoorBellConnection.convertToUID(new DeviceId("2345678"));
        backend.recordUnit(uid, "3", "TCB1", "194");
        MainActivity main = logInWith(new PKDevice("DoorBell", "2345678", ProductFactory.createPkProduct("TCB1"),
                uid, "123456", 3, "", "Door", "0", "0"));

        FragmentChowBellExtension extensions = openExtensions(main, uid);
        assertEquals(View.GONE, cell(extensions, 1).checkMark.getVisibility());
        // Tapping the lock binds it and goes back to the doorbell page.
        cell(extensions, 1).itemView.performClick();
        idleUntil(() -> page(main) instanceof FragmentDeviceHome);

        // Read back from the stored preferences, the grid shows the lock chosen.
        SharedPreferencesDatabase.resetInstance();
        extensions = openExtensions(main, uid);
        assertEquals(View.VISIBLE, cell(extensions, 1).checkMark.getVisibility());
        assertEquals(View.GONE, cell(extensions, 0).checkMark.getVisibility());
    }
}

package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import tw.evvedor.DialogMessage;
import tw.evvedor.DialogPermissionTransfer;
import tw.evvedor.FragmentPermissionTransfer;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;

/** The owner hands the gate over to one of its managers from the gate page's permission menu. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTransferTest extends GatePageSession {

    private static Fragment dialog(Fragment page) {
        return page.getChildFragmentManager().findFragmentByTag("DialogMessage");
    }

    private String manager;
    private MainActivity main;

    /** The owner picks its manager on the gate's transfer page, agrees and sends: the page, with the confirmation open. */
    private Fragment askToTransfer() throws Exception {
        String owner = register();
        manager = register();
        // With its product type, which the device list's reload after the request needs to build the gate again.
        call("POST", "devices", token(owner), "{\"uuid\":\"" + gate.uid + "\",\"uuid_type\":\"1\",\"devies_type\":\"PS19042\",\"product_type\":\"196\",\"display_name\":\"Gate\"}");
        call("POST", "shares", token(owner), "{\"share_info\":\"" + manager + "\",\"uuid\":{\"" + gate.uid + "\":[1,\"1\",\"1\"]}}");
        main = logIn(owner);
        Fragment gatePage = openGatePage(main);

        gatePage.onOptionsItemSelected(new RoboMenuItem(R.id.permission_menu_item));
        idleUntil(() -> top(main) instanceof FragmentPermissionTransfer);
        Fragment transfer = top(main);
        transfer.getView().findViewById(R.id.imageButton__Fragment_Change_Machine_Owner__SelectManager).performClick();
        idleUntil(() -> dialog(transfer) instanceof DialogPermissionTransfer && ((DialogPermissionTransfer) dialog(transfer)).adapter != null);
        RecyclerView managers = dialog(transfer).getView().findViewById(R.id.recycler_permission_transfer);
        RecyclerView.ViewHolder row = managers.getAdapter().createViewHolder(managers, 0);
        managers.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        ((CheckBox) transfer.getView().findViewById(R.id.checkbox_Fragment_Change_Machine_Owner__Agree)).setChecked(true);
        transfer.getView().findViewById(R.id.button__Fragment_Change_Machine_Owner__SendRequest).performClick();
        idleUntil(() -> dialog(transfer) != null && !(dialog(transfer) instanceof DialogPermissionTransfer));
        return transfer;
    }

    @Test
    public void ownerAsksAManagerToTakeOverTheGate() throws Exception {
        Fragment transfer = askToTransfer();
        ((DialogMessage) dialog(transfer)).getPositiveButton().performClick();

        // The manager's own list shows the request: a login of the owner's would end the app's session.
        idleUntil(() -> get("devices", manager).contains("\"switch_owner_info\":\"/requesting\""));
        assertTrue(get("devices", manager).contains("\"switch_owner_identity\":\"" + manager + "\""));
    }

    @Test
    public void goingBackWhileTheSentMessageShowsLeavesOnlyTheTransferPage() throws Exception {
        Fragment transfer = askToTransfer();
        ((DialogMessage) dialog(transfer)).getPositiveButton().performClick();
        awaitTheReloadedList();
        assertEquals(transfer.getString(R.string.FragmentPermissionTransfer_send_success), ((DialogMessage) dialog(transfer)).message);

        main.getOnBackPressedDispatcher().onBackPressed();
        Fragment gatePage = top(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(gatePage, top(main));
    }

    @Test
    public void goingBackBeforeTheBackendAnswersStillReloadsTheDeviceList() throws Exception {
        Fragment transfer = askToTransfer();
        ((DialogMessage) dialog(transfer)).getPositiveButton().performClick();
        main.getOnBackPressedDispatcher().onBackPressed();

        awaitTheReloadedList();
    }

    /**
     * Runs the main loop, its clock standing still so that the sent message's two seconds don't pass, until the device
     * list that the sent request reloads holds the gate again, with the request: the gate page reads the gate from it.
     */
    private void awaitTheReloadedList() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !listsTheRequest(); Thread.sleep(10)) {
            assertTrue("device list not reloaded in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean listsTheRequest() {
        PKDevice device = PKApplication.getDevice(gate.uid);
        return device != null && "/requesting".equals(device.getSwitchOwnerInfo());
    }
}

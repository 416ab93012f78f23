package tw.evvedor.sharing;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import tw.evvedor.DialogMessage;
import tw.evvedor.DialogPermissionTransfer;
import tw.evvedor.FragmentPermissionTransfer;
import tw.evvedor.MainActivity;
import tw.evvedor.R;

/** The owner hands the gate over to one of its managers from the gate page's permission menu. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTransferTest extends GatePageSession {

    private static Fragment dialog(Fragment page) {
        return page.getChildFragmentManager().findFragmentByTag("DialogMessage");
    }

    @Test
    public void ownerAsksAManagerToTakeOverTheGate() throws Exception {
        String owner = register();
        String manager = register();
        call("POST", "devices", token(owner), "{\"uuid\":\"" + gate.uid + "\",\"uuid_type\":\"1\",\"devies_type\":\"PS19042\",\"display_name\":\"Gate\"}");
        call("POST", "shares", token(owner), "{\"share_info\":\"" + manager + "\",\"uuid\":{\"" + gate.uid + "\":[1,\"1\",\"1\"]}}");
        MainActivity main = logIn(owner);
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
        ((DialogMessage) dialog(transfer)).getPositiveButton().performClick();

        // The manager's own list shows the request: a login of the owner's would end the app's session.
        idleUntil(() -> get("devices", manager).contains("\"switch_owner_info\":\"/requesting\""));
        assertTrue(get("devices", manager).contains("\"switch_owner_identity\":\"" + manager + "\""));
    }
}

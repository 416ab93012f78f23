/*
 * Covers the owner's pages for existing shares. Each test registers fresh accounts, adds gates
 * through the backend and shares them, either through the shares endpoint or the app's share flow.
 * It then logs in and walks the pages by clicks, waiting after each step until the expected
 * fragment is on top. It ends by checking what the backend reports for the owner's shares/to and
 * the friend's devices.
 */
package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentManageSharedDeviceSetting1;
import tw.evvedor.FragmentManageSharedDeviceSetting2;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.permissionManage.FragmentCancelDeviceShare;
import tw.evvedor.permissionManage.FragmentPermissionManageMain;

/** The owner's side of existing shares: the device's users and cancelling a share. */
@RunWith(RobolectricTestRunner.class)
public class ManageSharesTest extends LoggedInTest {

    /**
     * Shares the gate straight through the backend as the owner, mapping the uuid to the fixed
     * array [2,"1","1"]. The friend's name is pasted into the JSON unescaped; this works because
     * register's names have the form "share" plus a number.
     */
    private static void shareByBackend(String owner, String uuid, String friend) throws Exception {
        call("POST", "shares", token(owner), "{\"share_info\":\"" + friend + "\",\"uuid\":{\"" + uuid + "\":[2,\"1\",\"1\"]}}");
    }

    @Test
    public void ownerListsTheGatesUsersAndCancelsAShare() throws Exception {
        String owner = register();
        String friend = register();
        String uuid = addGate(owner);
        shareByBackend(owner, uuid, friend);
        MainActivity main = logIn(owner, uuid);

        SharingTest.openSharedDevices(main);
        Fragment home = top(main);
        // Waits until the page holds two child fragments before the tab at index 1 is selected and
        // its list is read.
        idleUntil(() -> home.getChildFragmentManager().getFragments().size() == 2);
        ((TabLayout) view(main, R.id.tabLayoutAddDevice)).getTabAt(1).select();
        ListView gates = (ListView) view(main, R.id.deviceList);
        idleUntil(() -> gates.getAdapter() != null && gates.getAdapter().getCount() == 1);
        // Builds row 0's view through the adapter and clicks its container, which stands in for a
        // tap on the only gate listed.
        gates.getAdapter().getView(0, null, gates).findViewById(R.id.container).performClick();
        idleUntil(() -> top(main) instanceof FragmentPermissionManageMain);

        RecyclerView users = (RecyclerView) view(main, R.id.rvUserList);
        idleUntil(() -> users.getAdapter().getItemCount() == 1);
        // The total shown must match the single share made through the backend.
        assertEquals("1", ((TextView) view(main, R.id.tvTotalUser)).getText().toString());
        RecyclerView.ViewHolder row = users.getAdapter().createViewHolder(users, 0);
        users.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        idleUntil(() -> top(main) instanceof FragmentCancelDeviceShare);

        Fragment cancel = top(main);
        ((CheckBox) view(main, R.id.cbSelectAll)).setChecked(true);
        // The select-all box checked just above marks every listed user before remove is clicked.
        view(main, R.id.btn_permission_manage_remove_sharing_list).performClick();
        idleUntil(() -> !cancel.getChildFragmentManager().getFragments().isEmpty());
        // The first child fragment on the cancel page is the confirmation. Its bt_negative button
        // is the one the test presses, and the checks below expect the share to be gone
        // afterwards.
        cancel.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.bt_negative).performClick();

        idleUntil(() -> top(main) instanceof FragmentPermissionManageMain);
        assertFalse(get("shares/to", owner).contains(friend));
        // Removal is checked from both sides: the owner's outgoing shares no longer name the
        // friend, and the friend's devices answer holds an empty share_devices array.
        assertTrue(get("devices", friend).contains("\"share_devices\":[]"));
    }

    /** The dialog on the page whose title or message is the text. */
    private static DialogMessage dialogSaying(Fragment page, String text) {
        // Compares by contentEquals, so a styled CharSequence still matches by its text. Yields
        // null until a matching dialog has a view, which lets idleUntil poll it.
        return (DialogMessage) page.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof DialogMessage && f.getView() != null
                && (text.contentEquals(((TextView) f.getView().findViewById(R.id.tv_title)).getText())
                || text.contentEquals(((TextView) f.getView().findViewById(R.id.tv_message)).getText()))).findFirst().orElse(null);
    }

    @Test
    public void theRecordsPageListsTheSharesMadeToAnEmailAndAnEditShowsItsResult() throws Exception {
        String owner = register();
        String friend = register();
        String uuid = addGate(owner);
        String second = addGate(owner);
        MainActivity main = logIn(owner, uuid, second);
        gate(uuid).setPinCode("123456");
        gate(second).setPinCode("123456");

        // Both gates shared at once.
        SharingTest.share(main, friend + "@example.com", 2);
        // The success dialog's positive button leads to the records page,
        // FragmentManageSharedDeviceSetting1, which is awaited next.
        dialogSaying(top(main), main.getString(R.string.content_share_success_to_do)).getPositiveButton().performClick();
        idleUntil(() -> top(main) instanceof FragmentManageSharedDeviceSetting1);
        ListView records = (ListView) view(main, R.id.list_view);
        idleUntil(() -> records.getAdapter() != null && records.getAdapter().getCount() == 2);
        // Both records show on screen whole, each with its switch, under the QR code and link.
        assertEquals(2, records.getChildCount());
        for (int i = 0; i < 2; i++) {
            View shareSwitch = records.getChildAt(i).findViewById(R.id.switch_button);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when nothing of the view shows. Comparing the visible
            // height with the full height also catches clipping: a 48 px switch cut to 30 px at
            // the list's edge gives height 30 and fails.
            assertTrue(shareSwitch.getGlobalVisibleRect(shown) && shown.height() == shareSwitch.getHeight());
        }
        // Clicking the first record's container opens its edit page.
        records.getAdapter().getView(0, null, records).findViewById(R.id.item_container).performClick();

        idleUntil(() -> top(main) instanceof FragmentManageSharedDeviceSetting2);
        Fragment edit = top(main);
        // The mode and authority buttons each exclude the others of their group.
        view(main, R.id.radio_button_first_authority).performClick();
        // Each click is followed by a check that the other button of the same group is now
        // unchecked.
        assertFalse(((RadioButton) view(main, R.id.radio_button_second_authority)).isChecked());
        view(main, R.id.radio_button_second_authority).performClick();
        assertFalse(((RadioButton) view(main, R.id.radio_button_first_authority)).isChecked());
        view(main, R.id.radio_button_fix_times).performClick();
        assertFalse(((RadioButton) view(main, R.id.radio_button_always_on)).isChecked());
        view(main, R.id.button_ptl_setting_submit).performClick();
        String saved = main.getString(R.string.manage_share_setting_submit_succeed);
        // The confirmation is looked for on the edit page's own child fragments, matched by the
        // success text.
        idleUntil(() -> dialogSaying(edit, saved) != null);
        // The share is saved with what the page shows: fixed times, second authority.
        String share = get("shares/to", owner);
        // The backend's answer is passed as the failure message, so a failed check shows what was
        // actually saved.
        assertTrue(share, share.contains("\"share_mode\":2") && share.contains("\"authority\":2"));
    }

    @Test
    public void aSearchNarrowsTheUsersAndSelectAllCancelsOnlyTheOneFound() throws Exception {
        String owner = register();
        String stays = register();
        String found = register();
        // A gate that its maker lets be shared with two accounts.
        String uuid = String.format("GATE%016d", System.nanoTime() % 10000000000000000L);
        // This quota of 2, against addGate's 1, is what lets the gate be shared with both
        // accounts. The nanoTime remainder stays below ten to the sixteenth, so it fits the uuid's
        // 16-digit field.
        backend.recordUnit(uuid, "1", "PT1", null);
        backend.recordUnitShareQuota(uuid, 2);
        JsonObject gate = new JsonObject();
        gate.addProperty("uuid", uuid);
        gate.addProperty("uuid_type", "1");
        gate.addProperty("devies_type", "PT1");
        gate.addProperty("display_name", "Gate");
        call("POST", "devices", token(owner), gate.toString());
        shareByBackend(owner, uuid, stays);
        shareByBackend(owner, uuid, found);
        MainActivity main = logIn(owner, uuid);

        SharingTest.openSharedDevices(main);
        Fragment home = top(main);
        idleUntil(() -> home.getChildFragmentManager().getFragments().size() == 2);
        ((TabLayout) view(main, R.id.tabLayoutAddDevice)).getTabAt(1).select();
        ListView gates = (ListView) view(main, R.id.deviceList);
        idleUntil(() -> gates.getAdapter() != null && gates.getAdapter().getCount() == 1);
        gates.getAdapter().getView(0, null, gates).findViewById(R.id.container).performClick();
        idleUntil(() -> top(main) instanceof FragmentPermissionManageMain);
        RecyclerView users = (RecyclerView) view(main, R.id.rvUserList);
        // Both shares must be listed before the first row is opened.
        idleUntil(() -> users.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = users.getAdapter().createViewHolder(users, 0);
        users.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        idleUntil(() -> top(main) instanceof FragmentCancelDeviceShare);

        // The later account's name holds no other's, so the search leaves it alone on the list.
        Fragment cancel = top(main);
        ((EditText) view(main, R.id.etPermissionManageSearch)).setText(found);
        ((CheckBox) view(main, R.id.cbSelectAll)).setChecked(true);
        // The search text is set before select all, so select all acts on the filtered list only.
        view(main, R.id.btn_permission_manage_remove_sharing_list).performClick();
        idleUntil(() -> !cancel.getChildFragmentManager().getFragments().isEmpty());
        cancel.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.bt_negative).performClick();

        idleUntil(() -> top(main) instanceof FragmentPermissionManageMain);
        String shares = get("shares/to", owner);
        // Names are matched with their quotes, so that "share1" does not match inside "share12".
        assertFalse(shares, shares.contains("\"" + found + "\""));
        assertTrue(shares, shares.contains("\"" + stays + "\""));
    }
}

package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.evvedor.AccountManageAdapter;
import tw.evvedor.FragmentAccountManage;
import tw.evvedor.FragmentShareDeviceSetting;
import tw.evvedor.FragmentSharedDeviceHome;
import tw.evvedor.MainActivity;
import tw.evvedor.R;

/** Sharing gates with another account, and the mistakes the share screens check. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends LoggedInTest {

    /** The main screen's account button, then the account page's shared-devices row. */
    static void openSharedDevices(MainActivity main) throws Exception {
        main.findViewById(R.id.account_button).performClick();
        idleUntil(() -> top(main) instanceof FragmentAccountManage);
        GridView rows = (GridView) view(main, R.id.account_item_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((AccountManageAdapter.DisplayItem) rows.getAdapter().getItem(i)).getTitleResId() == R.string.my_account_title_shared_account) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.mAccountItemBtn).performClick();
            }
        }
        idleUntil(() -> top(main) instanceof FragmentSharedDeviceHome);
    }

    /** On the shared-devices page: types the recipient and taps Next; returns the share page's list once it holds the owner's gates. */
    static ListView shareList(MainActivity main, String recipient, int gates) throws Exception {
        ((EditText) view(main, R.id.et_email)).setText(recipient);
        view(main, R.id.btn_next).performClick();
        idleUntil(() -> top(main) instanceof FragmentShareDeviceSetting);
        ListView list = (ListView) view(main, R.id.deviceList);
        idleUntil(() -> list.getChildCount() == gates);
        return list;
    }

    /** The one gate's row on the share page. */
    static View shareRow(MainActivity main, String recipient) throws Exception {
        return shareList(main, recipient, 1).getChildAt(0);
    }

    /** Shares each of the owner's gates with the recipient: every row's share switch on, then Share, until the app tells of its success. */
    static void share(MainActivity main, String recipient, int gates) throws Exception {
        openSharedDevices(main);
        ListView list = shareList(main, recipient, gates);
        for (int i = 0; i < gates; i++) {
            View shareSwitch = list.getChildAt(i).findViewById(R.id.shareSwitch);
            assertTrue(shareSwitch.isShown());
            shareSwitch.performClick();
        }
        view(main, R.id.shareButton).performClick();
        Fragment setting = top(main);
        String done = main.getString(R.string.content_share_success_to_do);
        idleUntil(() -> setting.getChildFragmentManager().getFragments().stream().anyMatch(dialog -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.tv_message) instanceof TextView
                && done.contentEquals(((TextView) dialog.getView().findViewById(R.id.tv_message)).getText())));
    }

    @Test
    public void sharedGateAppearsInTheRecipientsList() throws Exception {
        String owner = register();
        String friend = register();
        String uuid = addGate(owner);
        MainActivity main = logIn(owner, uuid);
        gate(uuid).setPinCode("123456");

        share(main, friend, 1);
        assertTrue(get("shares/to", owner).contains(friend));

        MainActivity friendsMain = logIn(friend, uuid);
        idleUntil(() -> gate(uuid) != null && gate(uuid).isSharedDevice());
        GridView grid = friendsMain.findViewById(R.id.grid_devices);
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        // Under the owner's name for it, as addGate named it.
        idleUntil(() -> ("Gate " + Long.parseLong(uuid.substring(4))).equals(gate(uuid).getDisplayName()));
    }

    @Test
    public void emptyOrUnknownRecipientIsRefused() throws Exception {
        String owner = register();
        String uuid = addGate(owner);
        MainActivity main = logIn(owner, uuid);
        gate(uuid).setPinCode("123456");

        openSharedDevices(main);
        view(main, R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.img_error_warning).getVisibility());

        View shareSwitch = shareRow(main, "nobody@example.com").findViewById(R.id.shareSwitch);
        shareSwitch.performClick();
        view(main, R.id.shareButton).performClick();
        idleUntil(() -> main.getString(R.string.content_tuya_doorbell_disable_share).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{}", get("shares/to", owner));
    }

    @Test
    public void aGateWhoseShareQuotaIsUsedUpCannotBeShared() throws Exception {
        String owner = register();
        String uuid = addGate(owner);
        MainActivity main = logIn(owner, uuid);
        gate(uuid).setPinCode("123456");
        // The one account that the maker's records let it be shared with gets it through the app; then the next one is typed.
        share(main, register(), 1);
        // The share's answer reloads the device list, which alone carries the shares' count: the next one is typed once the app holds it.
        idleUntil(() -> gate(uuid) != null && Integer.valueOf(1).equals(gate(uuid).getUsage()));
        main.getOnBackPressedDispatcher().onBackPressed();
        idleUntil(() -> top(main) instanceof FragmentSharedDeviceHome);
        View row = shareRow(main, register());
        assertFalse(row.findViewById(R.id.shareSwitch).isShown());
        assertEquals(main.getString(R.string.warning_over_share_count), ((TextView) row.findViewById(R.id.statusText)).getText().toString());
        Fragment setting = top(main);
        view(main, R.id.shareButton).performClick();
        String hint = main.getString(R.string.hint_select_device_title);
        idleUntil(() -> setting.getChildFragmentManager().getFragments().stream().anyMatch(dialog -> dialog.getView() != null
                && hint.contentEquals(((TextView) dialog.getView().findViewById(R.id.tv_title)).getText())));
    }
}

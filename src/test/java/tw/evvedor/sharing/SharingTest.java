package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.evvedor.FragmentShareDeviceSetting;
import tw.evvedor.FragmentSharedDeviceHome;
import tw.evvedor.MainActivity;
import tw.evvedor.R;

/** Sharing gates with another account, and the mistakes the share screens check. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest extends LoggedInTest {

    /** Account page → shared devices: types the recipient, switches the gate on and sends. */
    static void share(MainActivity main, String recipient) throws Exception {
        open(main, new FragmentSharedDeviceHome());
        ((EditText) view(main, R.id.et_email)).setText(recipient);
        view(main, R.id.btn_next).performClick();
        idleUntil(() -> top(main) instanceof FragmentShareDeviceSetting);
        ListView list = (ListView) view(main, R.id.deviceList);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        ((CompoundButton) row.findViewById(R.id.shareSwitch)).setChecked(true);
        view(main, R.id.shareButton).performClick();
    }

    @Test
    public void sharedGateAppearsInTheRecipientsList() throws Exception {
        String owner = register();
        String friend = register();
        String uuid = addGate(owner);
        MainActivity main = logIn(owner, uuid);
        gate(uuid).setPinCode("123456");

        share(main, friend);
        Fragment setting = top(main);
        String done = main.getString(R.string.content_share_success_to_do);
        idleUntil(() -> setting.getChildFragmentManager().getFragments().stream().anyMatch(dialog -> dialog.getView() != null
                && dialog.getView().findViewById(R.id.tv_message) instanceof TextView
                && done.contentEquals(((TextView) dialog.getView().findViewById(R.id.tv_message)).getText())));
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

        open(main, new FragmentSharedDeviceHome());
        view(main, R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.img_error_warning).getVisibility());

        share(main, "nobody@example.com");
        idleUntil(() -> main.getString(R.string.content_tuya_doorbell_disable_share).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{}", get("shares/to", owner));
    }
}

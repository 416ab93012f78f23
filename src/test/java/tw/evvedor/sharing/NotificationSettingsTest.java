/*
 * Logs an owner with one gate in and opens the notification manager. It flips the first row's
 * switch, runs the main looper, then reads the stored app notification state and checks that its
 * target equals the switch.
 */
package tw.evvedor.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.FragmentNotifyManager;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.utils.EnableState;

/** Notification settings: the main switch turns the app's notifications on and off, and is remembered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends LoggedInTest {

    @Test
    public void mainSwitchSetsTheAppsNotificationTarget() throws Exception {
        String owner = register();
        String uuid = addGate(owner);
        MainActivity main = logIn(owner, uuid);

        open(main, new FragmentNotifyManager());
        ListView rows = (ListView) view(main, R.id.iv_notification_list);
        // The switch comes from a row view built through the adapter at position 0, not from a row
        // laid out in the list.
        SwitchButton receive = rows.getAdapter().getView(0, null, rows).findViewById(R.id.sb_enable);
        receive.setChecked(!receive.isChecked());
        // Runs any work the switch change posted to the main looper before the stored state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored value is wrapped in EnableState, and its target flag is compared with the
        // switch.
        boolean target = new EnableState(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState()).isTargetIsEnable();
        assertEquals(receive.isChecked(), target);
    }
}

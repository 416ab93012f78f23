/*
 * Checks that the account page's version line has no click listener for an ordinary account, then
 * opens the diagnostics list directly and checks that its second row, titled Show Network Link,
 * shows an online toast when tapped.
 */
package tw.evvedor.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.evvedor.FragmentAccountManage;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.demo.FragmentDemoBehavior;

/** The diagnostics list that the account page's version line opens for privileged users only. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends AppRun {

    @Test
    public void onlyThePrivilegedReachTheListWhoseNetworkItemReportsTheLink() throws Exception {
        MainActivity main = logInAndOpenMain();
        Fragment account = open(main, new FragmentAccountManage());
        // An account made by logInAndOpenMain is not privileged, so the version line gets no
        // listener at all.
        assertFalse(account.getView().findViewById(R.id.tv_version).hasOnClickListeners());

        FragmentAccountManage.openDemo(null); // what the version line does for a privileged user
        idleUntil(() -> page(main) instanceof FragmentDemoBehavior);
        RecyclerView list = page(main).getView().findViewById(R.id.rv_demo_list);
        TextView networkRow = row(list, 1).findViewById(R.id.tv_title);
        assertEquals("Show Network Link", networkRow.getText().toString());
        networkRow.performClick();
        // The toast reports the link state at the moment of the tap.
        assertEquals("online", ShadowToast.getTextOfLatestToast());
    }
}
